/*
 * Caches the four views of one purchase list row and fills them from a SkuItem. The icon comes
 * from the item id, and the title has its bracketed suffix cut off. Text colours depend on whether
 * the item has a key. With a key, all three texts share one colour; without one, the price gets
 * its own colour and the other two another.
 */
package com.ixvizo.newdesignassistant.sku;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;

final class SkuViewHolder {
    private ImageView icon;
    private TextView title;
    private TextView description;
    private TextView price;

    /**
     * Instances come only from create.
     */
    private SkuViewHolder() {}

    static SkuViewHolder create(View view) {
        SkuViewHolder holder = new SkuViewHolder();
        holder.icon = (ImageView) view.findViewById(R.id.sku_icon);
        holder.title = (TextView) view.findViewById(R.id.sku_title);
        holder.description = (TextView) view.findViewById(R.id.sku_description);
        holder.price = (TextView) view.findViewById(R.id.sku_price);
        return holder;
    }

    public void bind(SkuItem skuItem) {
        // The icon is chosen from item.id.
        int iconRes = SkuItem.getIconResource(skuItem.item.id);
        icon.setImageResource(iconRes);
        title.setText(SkuItem.getTitle(skuItem.item));
        description.setText(skuItem.item.description);
        price.setText(skuItem.item.price);

        // The same hasKey result drives all three views, so a row is coloured consistently.
        setTextColorFor(title, skuItem.hasKey());
        setTextColorFor(description, skuItem.hasKey());
        setTextColorFor(price, skuItem.hasKey());
    }

    private void setTextColorFor(TextView textView, boolean hasKey) {
        // Reads the static context set by the latest SkuAdapter constructor, so an adapter must
        // exist before bind runs. All three colours are resolved again on every call.
        int colorApply = ContextCompat.getColor(SkuAdapter.context, R.color.button_layout);
        int colorPrice = ContextCompat.getColor(SkuAdapter.context, R.color.ads_price);
        int ColorNoApply = ContextCompat.getColor(SkuAdapter.context, R.color.solid_black);

        if (hasKey) {
            textView.setTextColor(colorApply);
        } else if (textView.getId() == R.id.sku_price) {
            textView.setTextColor(colorPrice);
        } else {
            textView.setTextColor(ColorNoApply);
        }
    }
}
