/*
 * Handles clicks on the details toolbar menu. The refresh item reloads the cart through
 * refreshDetails and reports the click as handled; any other item makes onMenuItemClick return
 * false.
 */
package com.ixvizo.newdesignassistant.abandoned_carts;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.Arastta.MobileAssistant.R;

class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {

    final AbandonedCartDetailsFragment fragment;

    ToolbarMenuListener(AbandonedCartDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean flag = false;
        switch (item.getItemId()) {
            case R.id.refresh_list:
                fragment.refreshDetails();
                flag = true;
                break;
        }

        return flag;
    }
}
