/*
 * Feeds a RecyclerView of swipeable order rows, where a null list entry shows a loading spinner
 * row instead of an order. Each OrderModel is bound into an OrderViewHolder with a status-button
 * listener and a row-tap listener. The single highlighted row is kept in selectedPosition, which
 * the tap listener, pendingOrderId and clearOrders change. Opening an order goes through
 * openOrderDetails, either into a second pane of the activity or as a new OrderDetailsActivity.
 */
package com.ixvizo.newdesignassistant.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Arastta.MobileAssistant.R;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.ParentActivity;
import com.ixvizo.newdesignassistant.TwoPaneActivity;
import com.ixvizo.newdesignassistant.util.CommonSettings;
import com.ixvizo.newdesignassistant.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class OrdersAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder>
{
    /**
     * View type ids: 1 for an order row and 0 for the null loading row, chosen in getItemViewType.
     */
    private final int itemType = 1;
    private final int progressType = 0;
    private List<OrderModel> orders;
    Context context;
    Activity activity;
    /**
     * OrderItemClickListener subtracts this view's measured height from the screen height when it
     * computes the details start offset.
     */
    View anchorView;
    boolean useCardLayout;
    /**
     * Adapter position of the highlighted row, or -1 for none; clearOrders resets it to -1.
     */
    int selectedPosition = -1;
    /**
     * Order id to highlight once its row binds; 0 means none. While it is non-zero,
     * openSelectedOrder does nothing, and a row tap clears it.
     */
    int pendingOrderId = 0;

    public OrdersAdapter(Context ctxt, Activity act, View anchorView, ArrayList<OrderModel> ordersArrayList, boolean useCardLayout) {
        orders = ordersArrayList;
        context = ctxt;
        activity = act;
        this.anchorView = anchorView;
        this.useCardLayout = useCardLayout;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Each position uses the same swipe id, the one OrderViewHolder also looks up.
        return R.id.swipe;
    }

    public void setPendingOrderId(int pendingOrderId) {
        this.pendingOrderId = pendingOrderId;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row, so it gets progressType.
        return orders.get(position) != null ? itemType : progressType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;

        if (viewType == itemType) {
            // useCardLayout picks the card or the plain row layout; the same OrderViewHolder binds
            // both.
            if (useCardLayout) {
                view = LayoutInflater.from(context).inflate(R.layout.order_list_item_card, parent, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.order_list_item, parent, false);
            }
            viewHolder = new OrderViewHolder(this, view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.progressbar_item, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder genericHolder, final int position) {
        if (genericHolder instanceof ProgressViewHolder) {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) genericHolder;
            progressViewHolder.progressBar.setIndeterminate(true);
        } else {
            final OrderModel oModel = orders.get(position);
            final OrderViewHolder orderViewHolder = (OrderViewHolder) genericHolder;

            bindOrder(orderViewHolder, oModel);

            // A new listener is made on each bind, so a recycled holder always acts on the order
            // now bound to it.
            orderViewHolder.changeStatusButton.setOnClickListener(new OrderActionClickListener(this, oModel));

            // Example: with pendingOrderId 42 and order 42 at position 7, binding that row makes 7
            // the selected position. The pending id stays set, so each later rebind of that row
            // selects it again until a row tap clears it.
            if(pendingOrderId > 0 && oModel.getOrderId() == pendingOrderId) {
                selectedPosition = position;
            }

            // The selected state is set true or false on every bind, so a recycled holder drops a
            // stale highlight.
            orderViewHolder.cardLayout.setSelected(selectedPosition == position);
            orderViewHolder.cardLayout.setOnClickListener(new OrderItemClickListener(this, position, genericHolder, oModel));

            // Lets the swipe library track this row's open or closed state by position.
            mItemManger.bindView(orderViewHolder.itemView, position);
            orderViewHolder.itemView.setTag(oModel);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return orders != null ? orders.size() : 0;
    }

    /**
     * Takes the given list as the backing list and notifies a single insert at its last index; for
     * example, a 21-item list reports an insert at 20.
     */
    public void addOrders(ArrayList<OrderModel> items) {
        orders = items;
        notifyItemInserted(orders.size() - 1);
    }

    /**
     * Matches by order id and copies only the status code and status text. The first match wins,
     * and an unknown id changes nothing. The null loading row is skipped.
     */
    public void updateOrder(OrderModel ordM) {
        int oCnt = orders.size();
        if (oCnt > 0) {
            for (int i = 0; i < oCnt; i++) {
                OrderModel oM = orders.get(i);
                if (oM != null && oM.getOrderId() == ordM.getOrderId()) {
                    oM.setStatus_code(ordM.getStatus_code());
                    oM.setOrd_status(ordM.getOrd_status());
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Sets each text view of the holder from the order, reading customer, total, product count,
     * shop name and order id as HTML through AppUtils.htmlToSpanned.
     */
    void bindOrder(@NonNull OrderViewHolder holder, OrderModel oModel) {
        if (oModel.getCustomer() != null) {
            Spanned customerName = AppUtils.htmlToSpanned(oModel.getCustomer());
            holder.customerNameView.setText(customerName);
        } else {
            // A recycled row would otherwise keep the previous order's customer.
            holder.customerNameView.setText("");
        }
        holder.statusView.setText(oModel.getOrd_status());

        // The status text colour comes from CommonSettings, keyed by status code, with black
        // passed in as the default.
        int	color = CommonSettings.getCustomColor(oModel.getStatus_code(), Color.BLACK);
        holder.statusView.setTextColor(color);
        holder.totalPaidView.setText(AppUtils.htmlToSpanned(oModel.getTotal_paid()));
        holder.dateAddView.setText(oModel.getDate_add());

        Spanned cntProds = AppUtils.htmlToSpanned(context.getResources().getString(R.string.strcln_products)+" <b>" + oModel.getCount_prods()+"</b>");
        holder.productsCountView.setText(cntProds);
        // The shop name shows only when the current connection's showStoreName is 1 and the order
        // has a shop name; otherwise the view is hidden.
        if(MainApp.getInstance().getCurrentConnection().showStoreName == 1 && oModel.getShop_name() != null) {
            holder.shopNameView.setVisibility(View.VISIBLE);
            Spanned shopName = AppUtils.htmlToSpanned(context.getResources().getString(R.string.str_shop) + ": <b>" + oModel.getShop_name()+"</b>");
            holder.shopNameView.setText(shopName);
        } else {
            holder.shopNameView.setVisibility(View.GONE);
        }

        String id_order = oModel.getId_order();
        String orderDisplay = context.getResources().getString(R.string.strcln_order_id) + " <b>" + id_order+"</b>";
        // A non-empty order number replaces the plain id label and keeps the id in parentheses;
        // for example, number A100 with id 55 shows A100 in bold followed by (55).
        if(oModel.getOrder_number() != null && oModel.getOrder_number().length() > 0) {
            orderDisplay = context.getResources().getString(R.string.str_order_number) + " <b>" + oModel.getOrder_number()+"</b> (<b>"+id_order+"</b>)";
        }

        Spanned orderId = AppUtils.htmlToSpanned(orderDisplay);
        holder.orderIdView.setText(orderId);
    }

    /**
     * Resets the selection, then removes items one at a time from the front of the backing list,
     * which empties the same list object that callers hold. It then notifies one range removal
     * covering the old count.
     */
    public void clearOrders() {
        selectedPosition = -1;
        int oCnt = orders.size();
        if (oCnt > 0) {
            for (int i = 0; i < oCnt; i++) {
                orders.remove(0);
            }
            notifyItemRangeRemoved(0, oCnt);
        }
    }

    public void openSelectedOrder() {
        // Opens the selected order, or the first one when nothing is selected. It acts only if the
        // list has items, the selection lies within it and no pending order id is set. The start
        // location is 0 because no row was tapped.
        if (orders.size() > 0 && orders.size() > selectedPosition && pendingOrderId == 0) {
            if (selectedPosition == -1)
                selectedPosition = 0;
            int startLocation = 0;

            OrderModel order = orders.get(selectedPosition);

            openOrderDetails(selectedPosition, startLocation, order);
        }
    }

    /**
     * When MainApp reports two-pane, the detail opens inside the activity, which must then be a
     * TwoPaneActivity or the cast fails. Otherwise OrderDetailsActivity starts with the order and
     * start location as extras.
     */
    final void openOrderDetails(int position, int startLocation, OrderModel order) {
        if (MainApp.getInstance().isTwoPane()) {
            // Command 11 is sent from the orders screen and 222 from the customers screen.
            int cmd = 11;
            if (ParentActivity.currentFragmentTag.equals("customersFragment"))
                cmd = 222;

            ((TwoPaneActivity)activity).showDetail(cmd, order);
        } else {
            Intent intent = new Intent(context, OrderDetailsActivity.class);
            intent.putExtra("arg_drawing_start_location", startLocation);
            intent.putExtra("order", order);

            ActivityCompat.startActivity(activity, intent, null);

            // Passing 0 for both animations turns off the default activity transition.
            activity.overridePendingTransition(0, 0);
        }
    }
}
