/*
 * Handles clicks on the details toolbar's own menu, which is set up in two-pane mode. The refresh
 * item reloads the product in the fragment; any other item returns false.
 */
package com.ixvizo.newdesignassistant.products;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.Arastta.MobileAssistant.R;

class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {

    final ProductDetailsFragment fragment;

    ToolbarMenuListener(ProductDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        boolean res = true;
        switch (menuItem.getItemId()) {
            case R.id.refresh_list:
                fragment.reloadProduct();
                break;
            default:
                res = false;

        }

        return res;
    }
}
