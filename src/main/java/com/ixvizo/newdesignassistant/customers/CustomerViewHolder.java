/*
 * Holds the views of one customer row, looked up by id once at construction so that binding and
 * clicks reuse them. cardLayout takes the selected state and the touch and click listeners, and
 * nameText's screen position sets the details offset.
 */
package com.ixvizo.newdesignassistant.customers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;

public class CustomerViewHolder  extends RecyclerView.ViewHolder {
    TextView idText;
    TextView nameText;
    TextView emailText;
    TextView dateAddText;
    TextView ordersText;
    public LinearLayout cardLayout;

    final CustomerListAdapter adapter;

    public CustomerViewHolder(CustomerListAdapter adapter, View v) {
        super(v);

        this.adapter = adapter;

        cardLayout = (LinearLayout) v.findViewById(R.id.card_item_layout);

        idText = (TextView) v.findViewById(R.id.id_customer);
        nameText = (TextView) v.findViewById(R.id.customer_name);
        emailText = (TextView) v.findViewById(R.id.email);
        dateAddText = (TextView) v.findViewById(R.id.date_add);
        ordersText = (TextView) v.findViewById(R.id.total_orders);
    }

}
