/*
 * Turns a tap on a row of the in-app products list into a purchase flow, looking up that row's
 * SkuItem in the fragment's adapter by the tapped position.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.view.View;
import android.widget.AdapterView;

import com.ixvizo.newdesignassistant.sku.SkuItem;

class ProductClickListener implements AdapterView.OnItemClickListener {
    final InAppProductsFragment fragment;

    ProductClickListener(final InAppProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int i, long l) {
        final SkuItem item = fragment.adapter.getItem(i);
        fragment.launchPurchaseFlow(item);
    }

}
