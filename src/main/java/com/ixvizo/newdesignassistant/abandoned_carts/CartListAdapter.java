/*
 * Binds a list of abandoned carts to a RecyclerView, where a null entry becomes a progress row and
 * any cart becomes a card. The adapter tracks the selected position: ItemClickListener updates it
 * and calls openCart, and refresh reopens the selected cart, or the first one. openCart shows the
 * cart in the two-pane activity or starts a details activity. Swipe support comes from
 * RecyclerSwipeAdapter, although each holder turns swiping off.
 */
package com.ixvizo.newdesignassistant.abandoned_carts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Arastta.MobileAssistant.R;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.TwoPaneActivity;
import com.ixvizo.newdesignassistant.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CartListAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    Activity activity;
    Context context;
    /**
     * Index of the highlighted card, or NO_POSITION. ItemClickListener writes it and clear resets
     * it.
     */
    int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * ItemClickListener uses this view's measured height to correct the tapped row's screen
     * position.
     */
    View anchorView;
    /**
     * The list passed in is used and changed in place, for example by clear.
     */
    private List<AbandonedCartModel> carts;

    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;

    public CartListAdapter(final Context context, Activity activity, View anchor, ArrayList<AbandonedCartModel> carts) {
        this.carts = carts;
        this.context = context;
        this.activity = activity;
        this.anchorView = anchor;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    public int getItemViewType(int position) {
        // A null entry yields a progress row; any cart yields a card.
        return carts.get(position) != null ? viewTypeItem : viewTypeProgress;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeItem) {
            View v = LayoutInflater.from(context).inflate(R.layout.order_list_item, parent, false);
            return new CartViewHolder(this, v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.progressbar_item, parent, false);
            return new ProgressViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        } else {
            final AbandonedCartModel cart = carts.get(position);

            bindItem((CartViewHolder) holder, cart);

            ((CartViewHolder)holder).cardLayout.setSelected(selectedPosition == position);

            ((CartViewHolder)holder).cardLayout.setOnClickListener(new ItemClickListener(this, position, holder, cart));

            // Lets the swipe library track this row's open or closed state by position.
            mItemManger.bindView(((CartViewHolder)holder).itemView, position);
            ((CartViewHolder)holder).itemView.setTag(cart);
        }
    }

    @Override
    public int getItemCount() {
        return carts != null ? carts.size() : 0;
    }

    public void setItems(ArrayList<AbandonedCartModel> list) {
        carts = list;
        notifyItemInserted(carts.size() - 1);
    }

    void bindItem(CartViewHolder holder, AbandonedCartModel cart)
    {
        holder.customerName.setText(cart.getCustomer());
        // Cards use the order item layout. Carts have no status, so that field is hidden.
        holder.orderStatus.setVisibility(View.GONE);

        holder.totalPaid.setText(cart.getCart_total());
        holder.dateAdded.setText(cart.getDate_add());

        // Label and count are built as HTML so the number shows in bold, for example the label
        // followed by "<b>3</b>".
        holder.productCount.setText(AppUtils.htmlToSpanned(context.getResources().getString(R.string.strcln_products) + " <b>" + cart.getCart_count_products() + "</b>"));

        // The shop line appears only when the current connection's showStoreName is 1.
        if(MainApp.getInstance().getCurrentConnection().showStoreName == 1) {
            holder.shopName.setVisibility(View.VISIBLE);
            holder.shopName.setText(AppUtils.htmlToSpanned(context.getResources().getString(R.string.str_shop) + ": <b>" + cart.getShop_name() + "</b>"));
        } else {
            holder.shopName.setVisibility(View.GONE);
        }

        String cartId = cart.getId_cart();
        String text = context.getResources().getString(R.string.str_cart_id) + ": <b>" + cartId + "</b>";

        holder.orderId.setText(AppUtils.htmlToSpanned(text));
    }

    public void clear() {
        // Selection is reset even when the list is already empty.
        selectedPosition = RecyclerView.NO_POSITION;
        int count = carts.size();
        if(count > 0) {
            for (int i = 0; i < count; i++) {
                // Removing index 0 count times empties the list. One range notification then
                // covers every row; for example, 5 rows give notifyItemRangeRemoved(0, 5).
                carts.remove(0);
            }

            notifyItemRangeRemoved(0, count);
        }
    }

    public void refresh() {
        // Needs at least one cart. With nothing selected the first cart is picked, and it is
        // opened with a y offset of 0.
        if(carts.size() > 0 && carts.size() > selectedPosition) {
            if(selectedPosition == RecyclerView.NO_POSITION)
                selectedPosition = 0;

            AbandonedCartModel item = carts.get(selectedPosition);
            openCart(selectedPosition, 0, item);
        }
    }

    /**
     * When MainApp is two-pane, the cart goes to the two-pane activity. Otherwise a detail activity
     * starts with no transition, receiving the cart under "order" and the vertical start offset.
     */
    final void openCart(int position, int yLocation, AbandonedCartModel cart) {
        if (MainApp.getInstance().isTwoPane()) {
            ((TwoPaneActivity)activity).showDetail(44, cart);
        } else {
            Intent i = new Intent(context, AbandonedCartDetailsActivity.class);
            i.putExtra("arg_drawing_start_location", yLocation);
            i.putExtra("order", cart);
            ActivityCompat.startActivity(activity, i, null);
            activity.overridePendingTransition(0, 0);
        }
    }
}
