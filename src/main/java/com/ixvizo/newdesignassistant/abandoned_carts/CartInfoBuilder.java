/*
 * Turns the "cart_info" object of a details reply into labelled InfoItem rows in a fixed order:
 * shop, store, account registered, email, phone, order number. Each row appears only when its key
 * is present.
 */
package com.ixvizo.newdesignassistant.abandoned_carts;

import android.content.Context;
import android.content.res.Resources;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.InfoItem;
import com.ixvizo.newdesignassistant.MainApp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CartInfoBuilder {

    Context context;

    public CartInfoBuilder(Context context)
    {
        this.context = context;
    }

    public ArrayList<InfoItem> build(JSONObject result)
    {
        JSONObject jInfo = null;
        try {
            jInfo = result.getJSONObject("cart_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<InfoItem> items = new ArrayList<>();

        // With no "cart_info" object the result is an empty list, and the fragment then leaves its
        // info rows unchanged.
        if (jInfo != null) {
            Resources res = context.getResources();
            try {
                // Shop and store rows appear only when the current connection's showStoreName is
                // 1.
                int showStoreName = MainApp.getInstance().getCurrentConnection().showStoreName;

                if (jInfo.has("shop_name") && showStoreName == 1)
                    items.add(new InfoItem(res.getString(R.string.str_shop),
                            jInfo.getString("shop_name")));

                if (jInfo.has("store_group_name") && showStoreName == 1)
                    items.add(new InfoItem(res.getString(R.string.str_store),
                            jInfo.getString("store_group_name")));

                if (jInfo.has("account_registered"))
                    items.add(new InfoItem(res.getString(R.string.str_account_registered),
                            jInfo.getString("account_registered")));

                // Email and phone rows get a tag, this two-pane flag and a true value as extra
                // InfoItem arguments.
                boolean floating = MainApp.getInstance().isTwoPane();

                if (jInfo.has("email"))
                    items.add(new InfoItem(res.getString(R.string.str_email),
                            jInfo.getString("email"), "email_item", floating, true));

                if (jInfo.has("phone"))
                    items.add(new InfoItem(res.getString(R.string.str_phone),
                            jInfo.getString("phone"), "phone_item", floating, true));

                if (jInfo.has("order_number"))
                    items.add(new InfoItem(res.getString(R.string.str_order_number),
                            jInfo.getString("order_number")));

            } catch (JSONException e) {
                // A JSONException stops the build, but the rows already added are still returned.
                e.printStackTrace();
            }
        }
        return items;
    }
}
