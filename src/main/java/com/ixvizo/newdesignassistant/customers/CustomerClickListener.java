/*
 * Handles a tap on a customer card: it ignores the tap while the row's SwipeDetector reports
 * swiping, moves the adapter's selection to this row, and opens the customer's details at the
 * vertical position of the name text. Every field is fixed when the row is bound.
 */
package com.ixvizo.newdesignassistant.customers;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import com.ixvizo.newdesignassistant.widgets.SwipeDetector;

class CustomerClickListener implements View.OnClickListener {

    final CustomerListAdapter adapter;
    final SwipeDetector guard;
    final int position;
    final RecyclerView.ViewHolder holder;
    final CustomerModel customer;

    CustomerClickListener(CustomerListAdapter adapter, SwipeDetector guard, int position, RecyclerView.ViewHolder holder, CustomerModel customer)
    {
        this.adapter = adapter;
        this.guard = guard;
        this.position = position;
        this.holder = holder;
        this.customer = customer;
    }

    @Override
    public void onClick(View view)
    {
        if (guard.isSwiping()) {
            return;
        }

        // Clearing the pending id stops later binds from moving the selection back by id. It also
        // lets openSelectedCustomer pass its guard.
        adapter.selectedCustomerId = 0;

        if (adapter.selectedPosition != this.position)
        {
            ((CustomerViewHolder)this.holder).cardLayout.setSelected(true);
            adapter.notifyItemChanged(adapter.selectedPosition);
            adapter.selectedPosition = position;
        }

        int[] location = new int[2];
        ((CustomerViewHolder)this.holder).nameText.getLocationOnScreen(location);

        DisplayMetrics metrics = new DisplayMetrics();
        adapter.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: a 1920 px screen with a 1600 px parent gives a delta of 320. A name at screen y
        // 800 is then passed as 480.
        int deltaHeight = metrics.heightPixels - adapter.parentView.getMeasuredHeight();

        adapter.openCustomerDetails(position, location[1] - deltaHeight, customer);
    }
}
