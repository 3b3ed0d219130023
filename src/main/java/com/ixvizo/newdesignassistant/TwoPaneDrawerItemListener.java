/*
 * Handles taps in the tablet layout's navigation drawer. It switches the host to the tapped
 * section's page and clears the shared title on orders, and it always returns false, so the
 * drawer's checked item is never changed.
 */
package com.ixvizo.newdesignassistant;

import android.support.design.widget.NavigationView;
import android.view.MenuItem;

import com.Arastta.MobileAssistant.R;

class TwoPaneDrawerItemListener implements NavigationView.OnNavigationItemSelectedListener {
    final TwoPaneActivity activity;

    TwoPaneDrawerItemListener(TwoPaneActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Reselecting the current section is ignored.
        if (activity.currentSection == menuItem.getItemId()) {
            return false;
        }

        // Ids other than these five leave the page unchanged.
        switch (menuItem.getItemId()) {
            case R.id.item_dashboard:
                activity.selectPage(0);
                break;
            case R.id.item_orders:
                // The reload flag is set only when a title was set. The title is then cleared either
                // way.
                if (MainApp.getInstance().getTitle() != null) {
                    MainApp.getInstance().setReloadPending(true);
                }

                MainApp.getInstance().setTitle(null);
                activity.selectPage(1);
                break;
            case R.id.item_customers:
                activity.selectPage(2);
                break;
            case R.id.item_products:
                activity.selectPage(3);
                break;
            case R.id.item_abandoned_cart:
                activity.selectPage(4);
                break;
        }

        // Returning false means the tapped item is not shown as selected.
        return false;
    }
}
