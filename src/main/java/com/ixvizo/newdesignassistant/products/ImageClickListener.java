/*
 * Click handler for a pager image that asks the adapter's fragment to open a full preview at the
 * position passed to the superclass.
 */
package com.ixvizo.newdesignassistant.products;

import android.view.View;

import com.ixvizo.newdesignassistant.fragments.ItemClickListener;

class ImageClickListener extends ItemClickListener {
    final ImagePagerAdapter adapter;

    ImageClickListener(ImagePagerAdapter adapter, int position) {
        super(position);
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        adapter.fragment.openImagePreview(position);
    }
}
