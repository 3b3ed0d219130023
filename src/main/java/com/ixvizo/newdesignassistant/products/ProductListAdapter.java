/*
 * Backs a RecyclerView of products in which a null list entry renders as a loading row and every
 * other entry is bound into a card or plain product row. Binding builds labeled HTML text for each
 * field and hides rows whose data is empty. It also reads per-connection flags from MainApp to
 * decide whether store names and thumbnails are shown. Taps go through ProductClickListener, which
 * updates selectedPosition and calls openProduct; openSelected opens the current selection through
 * the same method.
 */
package com.ixvizo.newdesignassistant.products;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.ParentActivity;
import com.ixvizo.newdesignassistant.TwoPaneActivity;
import com.ixvizo.newdesignassistant.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May contain null entries; each null is shown as a progress row rather than a product.
     */
    List<ProductModel> products;
    Context context;
    Activity activity;
    /**
     * Index of the highlighted row, or -1 when none; ProductClickListener writes it directly.
     */
    int selectedPosition = -1;
    /**
     * ProductClickListener uses this view's measured height and the screen height to derive a
     * tapped row's vertical offset.
     */
    View parentView;
    final int TYPE_PROGRESS = 0;
    final int TYPE_PRODUCT = 1;
    boolean cardLayout;
    /**
     * When true, bindProduct leaves the status view untouched instead of filling or hiding it.
     */
    boolean hideStatus;

    public ProductListAdapter(Context context, Activity activity, View parentView,
                              ArrayList<ProductModel> products, boolean cardLayout) {
        this.products = products;
        this.context = context;
        this.activity = activity;
        this.parentView = parentView;
        this.cardLayout = cardLayout;
    }

    public void setHideStatus(boolean hideStatus) {
        this.hideStatus = hideStatus;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry selects the progress type, for example [p1, p2, null] gives the types 1, 1,
        // 0.
        return products.get(position) != null ? TYPE_PRODUCT : TYPE_PROGRESS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        if (viewType == TYPE_PRODUCT) {
            View v;
            if (cardLayout)
                v = LayoutInflater.from(context).inflate(R.layout.product_list_item_card, parent, false);
            else
                v = LayoutInflater.from(context).inflate(R.layout.product_list_item, parent, false);
            vh = new ProductViewHolder(this, v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the holder class built in onCreateViewHolder, which follows
        // getItemViewType.
        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        } else {
            final ProductModel product = products.get(position);
            // After binding, the highlight is recomputed from selectedPosition because recycled
            // holders keep their old selected state. The click listener is replaced on every bind
            // so it captures the current position and product.
            bindProduct((ProductViewHolder) holder, product);
            ((ProductViewHolder) holder).cardItemLayout.setSelected(selectedPosition == position);

            ((ProductViewHolder) holder).cardItemLayout.setOnClickListener(new ProductClickListener(this, position, holder, product));

            ((ProductViewHolder) holder).itemView.setTag(product);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return products != null ? products.size() : 0;
    }

    public void addProducts(ArrayList<ProductModel> products) {
        // The given list replaces the current one outright, and only its last index is reported as
        // inserted, for example a list of 21 notifies position 20.
        this.products = products;
        notifyItemInserted(this.products.size() - 1);
    }

    void bindProduct(ProductViewHolder holder, ProductModel product) {

        holder.productName.setText(AppUtils.htmlToSpanned(product.getProduct_name()));

        holder.productId.setText(Html.fromHtml(context.getResources().getString(R.string.strcln_product_id) + " <b>" + product.getStrProduct_id() + "</b>"));
        holder.productQty.setText(Html.fromHtml(context.getResources().getString(R.string.strcln_qty) + " <b>" + product.getQuantity() + "</b>"));
        // Holders are recycled, so the extra-fields container is emptied before the model row and
        // the optional manufacturer row are added.
        holder.additionalFieldsLayout.removeAllViews();
        TextView tv = createTextView();
        tv.setText(Html.fromHtml(context.getResources().getString(R.string.strcln_model) + " <b>" + product.getModel() + "</b>"));
        holder.additionalFieldsLayout.addView(tv);

        if (product.getManufacturer_name() != null) {
            tv = createTextView();
            tv.setText(Html.fromHtml(context.getResources().getString(R.string.strcln_manufacturer) + " <b>" + product.getManufacturer_name() + "</b>"));
            holder.additionalFieldsLayout.addView(tv);
        }

        // Status, stock and order id views are hidden when their text is null or empty, so values
        // from a recycled row do not linger.
        if (!hideStatus) {
            String status = statusText(product);
            if ((status==null)||status.isEmpty()) {
                holder.productStatus.setVisibility(View.GONE);
            } else {
                holder.productStatus.setVisibility(View.VISIBLE);
                holder.productStatus.setText(Html.fromHtml(context.getResources().getString(R.string.strcln_status) + " <b>" + status + "</b>"));
            }
        }

        if ((product.getStock_title()==null)||product.getStock_title().isEmpty()) {
            holder.productStock.setVisibility(View.GONE);
        } else {
            holder.productStock.setVisibility(View.VISIBLE);
            holder.productStock.setText(Html.fromHtml(context.getResources().getString(R.string.strcln_stock_availability) + " <b>" + product.getStock_title() + "</b>"));
        }

        if ((product.getOrder_id()==null)||product.getOrder_id().isEmpty()) {
            holder.orderId.setVisibility(View.GONE);
        } else {
            holder.orderId.setVisibility(View.VISIBLE);
            holder.orderId.setText(Html.fromHtml(context.getResources().getString(R.string.strcln_order_id) + " <b>" + product.getOrder_id() + "</b>"));
        }

        holder.productPrice.setText(Html.fromHtml(context.getResources().getString(R.string.strcln_price) + " <b>" + AppUtils.htmlToSpanned(product.getPrice() + "</b>")));

        holder.productType.setVisibility(View.GONE);

        // showStoreName and showProductThumb are read from the current connection on every bind,
        // and a value of 1 turns the shop line or the thumbnail on.
        if ((MainApp.getInstance().getCurrentConnection().showStoreName == 1) && (product.getShop_name() != null)) {
            holder.shopName.setVisibility(View.VISIBLE);
            holder.shopName.setText(AppUtils.htmlToSpanned(context.getResources().getString(R.string.str_shop) + ": <b>" + product.getShop_name() + "</b>"));
        } else {
            holder.shopName.setVisibility(View.GONE);
        }

        if (MainApp.getInstance().getCurrentConnection().showProductThumb == 1) {
            holder.productImageLayout.setVisibility(View.VISIBLE);
            loadImage(product.getProduct_image(), holder.productImage, holder.loadingSpinner);
        } else {
            holder.productImageLayout.setVisibility(View.GONE);
        }

        // Option lines are rebuilt from scratch for the same recycling reason as the extra fields.
        holder.variationLayout.removeAllViews();
        bindOptions(holder.variationLayout, product);
    }

    /**
     * The result comes from the status title alone: a non-empty title is returned, and anything
     * else gives null, which bindProduct treats as a reason to hide the status view.
     */
    private String statusText(ProductModel product) {
        String status = null;
        // the status code is not turned into a status text here
        if ((product.getStatus_code() != null) && !product.getStatus_code().isEmpty() && hideStatus) {
        }

        if ((status != null) && (status.equals("2") || status.equals("0"))) {
            status = context.getResources().getString(R.string.str_disabled);
        } else if ((status != null) && status.equals("1")) {
            status = context.getResources().getString(R.string.str_enabled);
        }
        if ((product.getStatus_title() != null) && !product.getStatus_title().isEmpty())
            status = product.getStatus_title();
        return status;
    }

    private TextView createTextView() {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.START);
        // setTextAlignment exists only from API 17, so older devices rely on the gravity set
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        return tv;
    }

    private void bindOptions(LinearLayout variationLayout, ProductModel product) {
        List<Map<String, String>> options = product.getProduct_options();
        // With no options, the layout's visibility is left as it was. Otherwise each option map
        // adds one line per entry, shown as the key and then the value in bold.
        if ((options != null) && (options.size() > 0)) {
            variationLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < options.size(); i++) {
                for (Map.Entry<String, String> entry : options.get(i).entrySet()) {
                    variationLayout.addView(createOptionView(entry.getKey() + ": <b>" + entry.getValue() + "</b>"));
                }
            }
        }
    }

    TextView createOptionView(String value) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setTextSize(12);
        tv.setTextColor(ContextCompat.getColor(context, R.color.pager_background));
        tv.setText(AppUtils.htmlToSpanned(value));
        return tv;
    }

    /**
     * A null link shows the placeholder and hides the spinner. Otherwise Ion loads the encoded URL
     * with a 60000 ms timeout, and ProductImageCallback hides the spinner when the load ends.
     */
    private void loadImage(String link, ImageView imageView, ProgressBar loadingIndicator) {
        if (link == null) {
            loadingIndicator.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.ic_image_holder);
        } else {

            String encodedUrl = AppUtils.encodeUrl(link);

            com.koushikdutta.ion.Ion.with(context).load(encodedUrl)
                    .setTimeout(60000)
                    .progressBar(loadingIndicator)
                    .setLogging("DeepZoom", Log.VERBOSE)
                    .intoImageView(imageView)
                    .setCallback(new ProductImageCallback(this, loadingIndicator));
        }
    }

    /**
     * Resets the selection and empties the list in place, which also empties the list the caller
     * passed in. The removed rows are reported once, as one range.
     */
    public void clear() {
        selectedPosition = -1;

        int size = products.size();
        if (size>0) {

            for (int i = 0; i < size; i++) {
                // Removing index 0 size times keeps the loop bound fixed while the list shrinks on
                // each pass.
                products.remove(0);
            }

            notifyItemRangeRemoved(0, size);
        }
    }

    public void openSelected() {
        // The list must be non-empty and the index inside it. The value -1 passes the size check
        // and falls back to the first product, for example 5 items with no selection open index 0
        // and store 0 as the selection.
        if ((products.size() > 0) && (products.size() > selectedPosition)) {
            if (selectedPosition == -1) {
                selectedPosition = 0;
            }

            ProductModel product = products.get(selectedPosition);

            // The offset is 0 because no tapped row is measured here.
            openProduct(selectedPosition, 0, product);
        }
    }

    /**
     * When the app is two-pane, activity must be a TwoPaneActivity. The detail then opens beside the
     * list with an id chosen from the current fragment tag, 33 unless a listed tag matches.
     * Otherwise a details activity starts with the product and its vertical offset, and the
     * transition animation is turned off.
     */
    void openProduct(int position, int offTop, ProductModel product) {
        // currentFragmentTag is a static field read at call time, and equals is called on it, so
        // it must be non-null before a product opens in two-pane mode.
        if (MainApp.getInstance().isTwoPane()) {
            int uid = 33;
            if (ParentActivity.currentFragmentTag.equals("ordersFragment")) {
                uid = 111;
            } else if (ParentActivity.currentFragmentTag.equals("customersFragment")) {
                uid = 444;
            } else if (ParentActivity.currentFragmentTag.equals("abandonedCartFragment")) {
                uid = 333;
            }

            ((TwoPaneActivity) activity).showDetail(uid, product);
        } else {
            Intent intent = new Intent(context, ProductDetailsActivity.class);
            // offTop is the measured row offset for a tap and 0 when the product is opened through
            // openSelected.
            intent.putExtra("arg_drawing_start_location", offTop);
            intent.putExtra("product", product);
            ActivityCompat.startActivity(activity, intent, null);
            activity.overridePendingTransition(0, 0);
        }
    }
}
