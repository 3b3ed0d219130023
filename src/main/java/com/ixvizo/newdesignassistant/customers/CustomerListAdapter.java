/*
 * RecyclerView adapter over a list of CustomerModel in which null entries are shown as progress
 * rows. Binding fills the text fields and attaches a fresh SwipeDetector and a
 * CustomerClickListener to each card. Selection lives in selectedPosition and selectedCustomerId,
 * which both this adapter and the click listener read and write. Details open either in a
 * TwoPaneActivity's detail pane or in a new CustomerDetailsActivity, depending on MainApp's pane
 * mode.
 */
package com.ixvizo.newdesignassistant.customers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.TwoPaneActivity;
import com.ixvizo.newdesignassistant.util.AppUtils;
import com.ixvizo.newdesignassistant.widgets.SwipeDetector;

import java.util.ArrayList;
import java.util.List;

public class CustomerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * clearItems empties this list in place, while setCustomers replaces the reference.
     */
    private List<CustomerModel> customers;

    private final int itemViewType = 1;
    private final int progressViewType = 0;

    /**
     * -1 means no row is selected.
     */
    int selectedPosition = -1;
    /**
     * 0 means no pending id. A positive id is matched against customers during binding to restore
     * the selection.
     */
    int selectedCustomerId = 0;

    Context context;
    Activity activity;
    /**
     * Its measured height is used by CustomerClickListener to turn a screen y into the start
     * offset.
     */
    View parentView;

    public CustomerListAdapter(Context context, Activity activity, View parentView, ArrayList<CustomerModel> customers) {
        this.customers = customers;
        this.context = context;
        this.activity = activity;
        this.parentView = parentView;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gets the progress type.
        return customers.get(position) != null ? itemViewType : progressViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == itemViewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.customer_list_item, parent, false);
            viewHolder = new CustomerViewHolder(this, v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.progressbar_item, parent, false);
            viewHolder = new ProgressViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Holder types follow getItemViewType, so a null entry is never cast to
        // CustomerViewHolder.
        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        } else {

            final CustomerModel customer = customers.get(position);
            bindCustomer((CustomerViewHolder) holder, customer);

            // A new detector is made on each bind and shared with that row's click listener, so
            // the listener checks the same touch stream the card reports.
            final SwipeDetector swipeDetector = new SwipeDetector();
            ((CustomerViewHolder) holder).cardLayout.setOnTouchListener(swipeDetector);

            // A matching pending id moves selectedPosition to this row before the selected state
            // is applied. Rows bound earlier are not updated.
            if (selectedCustomerId > 0 && customer.getCustomerId() == selectedCustomerId) {
                selectedPosition = position;
            }

            ((CustomerViewHolder) holder).cardLayout.setSelected(selectedPosition == position);

            ((CustomerViewHolder) holder).cardLayout.setOnClickListener(new CustomerClickListener(this, swipeDetector, position, holder, customer));
            ((CustomerViewHolder) holder).itemView.setTag(customer);

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (customers != null) ? customers.size() : 0;
    }

    public void setCustomers(ArrayList<CustomerModel> m) {
        customers = m;
        notifyItemInserted(customers.size() - 1);
    }

    /**
     * The id, registration date and order count are each shown as a label followed by a bold
     * value, built as HTML and converted with AppUtils.htmlToSpanned.
     */
    void bindCustomer(CustomerViewHolder holder, CustomerModel customer) {
        holder.idText.setText(AppUtils.htmlToSpanned(context.getResources().getString(R.string.strcln_customer_id) + " <b>" + customer.getId_customer() + "</b>"));
        holder.nameText.setText((customer.getFirstname() + " " + customer.getLastname()));
        holder.emailText.setText(customer.getEmail());
        holder.dateAddText.setText(AppUtils.htmlToSpanned(context.getResources().getString(R.string.strcln_registered) + " <b>" + customer.getDate_add() + "</b>"));
        holder.ordersText.setText(customer.getTotal_orders());
        holder.ordersText.setText(AppUtils.htmlToSpanned(context.getResources().getString(R.string.strcln_orders) + " <b>" + customer.getTotal_orders() + "</b>"));
    }

    /**
     * Resets the selection and empties the shared list by repeatedly removing index 0, then reports
     * the removal of all those rows once.
     */
    public void clearItems() {
        selectedPosition = -1;
        int origin_size = customers.size();
        if (origin_size > 0) {
            for (int i = 0; i < origin_size; i++) {
                customers.remove(0);
            }
            notifyItemRangeRemoved(0, origin_size);
        }
    }

    /**
     * Runs only with a non-empty list, an index within range, and no pending id. An unset
     * selection falls back to the first row, which opens with start offset 0. Example: five
     * customers, selectedPosition -1 and id 0 open position 0.
     */
    public void openSelectedCustomer() {

        if (customers.size() > 0 && customers.size() > selectedPosition && selectedCustomerId == 0) {
            if (selectedPosition == -1) {
                selectedPosition = 0;
            }
            CustomerModel customer = customers.get(selectedPosition);
            openCustomerDetails(selectedPosition, 0, customer);
        }
    }

    public void setSelectedCustomerId(int id) {
        this.selectedCustomerId = id;
    }

    /**
     * When MainApp is two-pane, the activity must be a TwoPaneActivity and the customer is shown in
     * its detail pane. Otherwise CustomerDetailsActivity starts with the customer and the vertical
     * offset, with the transition animation turned off.
     */
    final void openCustomerDetails(int position, int startLocation, CustomerModel customer) {
        // The constant 22 is passed unchanged to showDetail.
        if (MainApp.getInstance().isTwoPane()) {

            ((TwoPaneActivity)activity).showDetail(22, customer);

        } else {
            Intent intent = new Intent(context, CustomerDetailsActivity.class);
            intent.putExtra("arg_drawing_start_location", startLocation);
            intent.putExtra("customer", customer);
            ActivityCompat.startActivity(activity, intent, null);
            activity.overridePendingTransition(0, 0);
        }
    }
}
