/*
 * Holds the views of one cart card from the order list item layout. They are looked up once when
 * the holder is created, so each bind can reuse them. Swiping is turned off for every row, and the
 * status button and status field come from that shared layout.
 */
package com.ixvizo.newdesignassistant.abandoned_carts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.daimajia.swipe.SwipeLayout;

public class CartViewHolder extends RecyclerView.ViewHolder {

    /**
     * Adapter that created this holder; this class keeps it but does not read it.
     */
    final CartListAdapter adapter;
    public LinearLayout cardLayout;

    SwipeLayout swipeLayout;
    TextView customerName;
    TextView totalPaid;
    TextView orderStatus;
    TextView dateAdded;
    TextView productCount;
    TextView orderId;
    ImageButton changeStatusButton;
    TextView shopName;

    public CartViewHolder(CartListAdapter orderListAdapter, View itemView) {
        super(itemView);

        adapter = orderListAdapter;

        cardLayout = (LinearLayout) itemView.findViewById(R.id.card_item_layout);

        swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
        // Rows can't be swiped open, although the adapter still registers them with the swipe
        // manager.
        swipeLayout.setSwipeEnabled(false);

        changeStatusButton = (ImageButton) itemView.findViewById(R.id.change_status);

        customerName = (TextView) itemView.findViewById(R.id.customer_name);
        totalPaid = (TextView) itemView.findViewById(R.id.total_paid);
        orderStatus = (TextView) itemView.findViewById(R.id.ord_status);

        dateAdded = (TextView) itemView.findViewById(R.id.date_add);
        productCount = (TextView) itemView.findViewById(R.id.count_prods);

        orderId = (TextView) itemView.findViewById(R.id.id_order);
        shopName = (TextView) itemView.findViewById(R.id.shop_name);
    }
}
