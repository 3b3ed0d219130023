/*
 * Handles taps in the phone layout's navigation drawer. Each known item switches the host to its
 * page, and the orders item also clears the shared title and may mark a reload pending. The drawer
 * is closed after every tap.
 */
package com.ixvizo.newdesignassistant;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.view.MenuItem;

import com.Arastta.MobileAssistant.R;

class OnePaneDrawerItemListener implements NavigationView.OnNavigationItemSelectedListener {
    final OnePaneActivity host;
    OnePaneDrawerItemListener(OnePaneActivity activity) {
        host = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Pages 0 to 4 follow menu order: dashboard, orders, customers, products, abandoned carts.
        switch(menuItem.getItemId()) {
            case R.id.item_dashboard:
                host.selectPage(0);
                break;
            case R.id.item_orders:
                // The title is checked before clearing, so the reload flag is set only if a title
                // existed.
                if (MainApp.getInstance().getTitle() != null)
                    MainApp.getInstance().setReloadPending(true);
                MainApp.getInstance().setTitle(null);
                host.selectPage(1);
                break;
            case R.id.item_customers:
                host.selectPage(2);
                break;
            case R.id.item_products:
                host.selectPage(3);
                break;
            case R.id.item_abandoned_cart:
                host.selectPage(4);
                break;
        }
        // This runs for every id, including ids the switch does not match, so any tap closes the
        // drawer.
        host.drawerLayout.closeDrawer(GravityCompat.START);
        // Returning false means the tapped item is not shown as selected.
        return false;
    }
}
