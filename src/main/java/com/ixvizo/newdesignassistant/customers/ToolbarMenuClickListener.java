/*
 * Handles taps on the customer page's toolbar menu. refresh_list reloads the fragment and reports
 * the tap as handled. Any other item returns false, so it is not handled here.
 */
package com.ixvizo.newdesignassistant.customers;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.Arastta.MobileAssistant.R;

class ToolbarMenuClickListener implements Toolbar.OnMenuItemClickListener
{
    final CustomerDetailsFragment fragment;

    ToolbarMenuClickListener(CustomerDetailsFragment customerDetailsFragment)
    {
        fragment = customerDetailsFragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        boolean res;

        switch (item.getItemId()) {
            case R.id.refresh_list:
                fragment.reload();
                res = true;
                break;
            default:
                res = false;
        }

        return res;
    }
}
