/*
 * Caches the views of one product row so ProductListAdapter can bind them without repeated
 * lookups. Both product_list_item and product_list_item_card are inflated into this holder.
 * bindProduct and onBindViewHolder dereference every view field except productSku, so each of
 * those layouts must contain all the other ids; findViewById returns null for any id a layout
 * lacks.
 */
package com.ixvizo.newdesignassistant.products;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;

public class ProductViewHolder extends RecyclerView.ViewHolder {
    final ProductListAdapter adapter;

    View cardItemLayout;
    LinearLayout additionalFieldsLayout;
    RelativeLayout productImageLayout;
    ImageView productImage;
    ProgressBar loadingSpinner;
    TextView productName;
    TextView productId;
    TextView productSku;
    TextView productQty;
    TextView productPrice;
    TextView productStatus;
    TextView productStock;
    TextView orderId;
    TextView productType;
    TextView shopName;
    LinearLayout variationLayout;

    public ProductViewHolder(ProductListAdapter adapter, View v) {
        super(v);
        this.adapter = adapter;

        // Receives the row click listener and the selected flag that marks the highlighted
        // product.
        cardItemLayout = v.findViewById(R.id.card_item_layout);

        additionalFieldsLayout = (LinearLayout) v.findViewById(R.id.additional_fields_layout);

        productImageLayout = (RelativeLayout) v.findViewById(R.id.product_image_layout);

        productImage = (ImageView) v.findViewById(R.id.product_image);
        
        // Hidden when the image link is null or when Ion finishes loading; shown only while a
        // thumbnail load is in progress.
        loadingSpinner = (ProgressBar) v.findViewById(R.id.loading_spinner);

        productName = (TextView) v.findViewById(R.id.product_name);

        shopName = (TextView) v.findViewById(R.id.shop_name);

        productSku = (TextView) v.findViewById(R.id.product_sku);

        productQty = (TextView) v.findViewById(R.id.product_qty);

        productId = (TextView) v.findViewById(R.id.product_id);
        
        productPrice = (TextView) v.findViewById(R.id.product_price);
        
        productStatus = (TextView) v.findViewById(R.id.product_status);
        
        productStock = (TextView) v.findViewById(R.id.product_stock);

        orderId = (TextView) v.findViewById(R.id.order_id);
        
        productType = (TextView) v.findViewById(R.id.product_type);
        
        // Emptied and refilled with one text line per product option on every bind.
        variationLayout = (LinearLayout) v.findViewById(R.id.product_variation_layout);
    }
}
