/*
 * Listens for app bar offset changes on the product details screen; it keeps the fragment it was
 * built for, but its callback does nothing.
 */
package com.ixvizo.newdesignassistant.products;

import android.support.design.widget.AppBarLayout;

class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    final ProductDetailsFragment fragment;

    AppBarOffsetListener(ProductDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
    }
}
