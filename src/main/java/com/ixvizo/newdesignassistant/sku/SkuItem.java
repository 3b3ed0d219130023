package com.ixvizo.newdesignassistant.sku;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.util.AdsManager;

import org.solovyev.android.checkout.Sku;

/**
 * Pairs a Sku item with an optional key; a null key marks the item as not owned.
 */
public class SkuItem {
    public final Sku item;
    public final String key;

    private SkuItem(Sku item, String key) {
        this.item = item;
        this.key = key;
    }

    public static SkuItem of(Sku item, String key) {
        return new SkuItem(item, key);
    }

    /**
     * Ad-removal product ids get the no-ads icon, any other key the launcher icon; a null key
     * throws NullPointerException.
     */
    static int getIconResource(String key) {
        return (key.equals(AdsManager.getAdsDisableForeverProductId())
                || key.equals(AdsManager.getAdsDisableProductId())) ?
                R.drawable.ic_action_no_ads : R.mipmap.ic_launcher;
    }

    /**
     * Cuts item.title before its first "(", dropping one space before it: "Pro (App)" gives "Pro".
     * With no "(" or one at index 0 the whole string is kept.
     */
    static String getTitle(Sku item) {
        int position = item.title.indexOf("(");
        String title;
        if (position > 0) {
            if (item.title.charAt(position - 1) == ' ') {
                title = item.title.substring(0, position - 1);
            } else {
                title = item.title.substring(0, position);
            }
        } else {
            title = item.title;
        }
        return title;
    }

    public boolean hasKey() {
        return key != null;
    }

}
