/*
 * Holds one order row's views, looked up once by id in the inflated item layout.
 * OrdersAdapter.bindOrder fills them on each bind, and the adapter wires the card layout and
 * status button to its tap listeners.
 */
package com.ixvizo.newdesignassistant.orders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.daimajia.swipe.SwipeLayout;
import com.ixvizo.newdesignassistant.ParentActivity;

public class OrderViewHolder extends RecyclerView.ViewHolder {
    final OrdersAdapter adapter;
    public LinearLayout cardLayout;
    SwipeLayout swipeLayout;
    ImageButton changeStatusButton;
    TextView customerNameView, totalPaidView, statusView, dateAddView, productsCountView, orderIdView, shopNameView;

    public OrderViewHolder(OrdersAdapter ordersAdapter, View itemView) {
        super(itemView);
        adapter = ordersAdapter;

        // cardLayout carries the selected state and the row tap listener, and
        // OrderItemClickListener reaches it by casting to this class.
        cardLayout = itemView.findViewById(R.id.card_item_layout);

        swipeLayout = itemView.findViewById(R.id.swipe);
        changeStatusButton = itemView.findViewById(R.id.change_status);
        customerNameView = itemView.findViewById(R.id.customer_name);
        totalPaidView = itemView.findViewById(R.id.total_paid);
        statusView = itemView.findViewById(R.id.ord_status);
        dateAddView = itemView.findViewById(R.id.date_add);
        productsCountView = itemView.findViewById(R.id.count_prods);
        orderIdView = itemView.findViewById(R.id.id_order);
        shopNameView = itemView.findViewById(R.id.shop_name);

        // The check runs once, when the holder is created, so it uses whichever fragment tag is
        // current at that moment; in the customers screen the customer name is hidden.
        if(ParentActivity.currentFragmentTag.equals("customersFragment")) {
            customerNameView.setVisibility(View.GONE);
        }
    }
}
