/*
 * Handles toolbar menu clicks for an order details page. Refresh reloads the page. Print and
 * download pass the current order's id, together with the page's context and activity, to the
 * shared OrderPdfPrinter instance.
 */
package com.ixvizo.newdesignassistant.orders;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.util.OrderPdfPrinter;

class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    final OrderDetailsFragment owner;

    MenuItemClickListener(OrderDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh_list:
                owner.reload();
                return true;
            case R.id.print_order:
                OrderPdfPrinter.getInstance().printOrder(owner.order.getOrderId(), owner.context, owner.activity);
                return true;
            case R.id.download_order:
                OrderPdfPrinter.getInstance().downloadOrder(owner.order.getOrderId(), owner.context, owner.activity);
                return true;
        }
        // Returning false tells the toolbar the item was not handled here.
        return false;
    }
}
