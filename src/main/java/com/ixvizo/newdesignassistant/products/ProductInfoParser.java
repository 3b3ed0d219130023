/*
 * Turns a product JSON object into an ordered list of label and value rows for a details view,
 * using localized labels from resources. Several fields can come under alternative keys, and when
 * more than one is present the key checked later wins. A JSONException stops parsing, but the rows
 * collected so far are still returned, so the result is never null and may be partial or empty.
 */
package com.ixvizo.newdesignassistant.products;

import android.content.Context;
import android.content.res.Resources;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.InfoItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfoParser {
    Context context;

    public ProductInfoParser(Context context) {
        this.context = context;
    }

    public ArrayList<InfoItem> parseDetails(JSONObject info) {
        ArrayList<InfoItem> entries = new ArrayList<>();
        try {
            Resources r = context.getResources();

            // store_group_name is checked after shop_name, so it overrides shop_name when both
            // exist; if neither key exists, no shop row is added.
            String shopName = null;
            if (info.has("shop_name")) {
                shopName = info.getString("shop_name");
            }
            if (info.has("store_group_name")) {
                shopName = info.getString("store_group_name");
            }
            if (shopName != null) {
                entries.add(new InfoItem(r.getString(R.string.str_shop), shopName));
            }
            if (info.has("model")) {
                entries.add(new InfoItem(r.getString(R.string.strcln_model), info.getString("model")));
            }
            if (info.has("sku")) {
                entries.add(new InfoItem(r.getString(R.string.strcln_sku), info.getString("sku")));
            }
            if (info.has("ean13")) {
                entries.add(new InfoItem(r.getString(R.string.strcln_ean13), info.getString("ean13")));
            }
            if (info.has("ean")) {
                entries.add(new InfoItem(r.getString(R.string.strcln_ean), info.getString("ean")));
            }
            if (info.has("upc")) {
                entries.add(new InfoItem(r.getString(R.string.strcln_upc), info.getString("upc")));
            }
            if (info.has("manufacturer_name")) {
                entries.add(new InfoItem(r.getString(R.string.strcln_manufacturer), info.getString("manufacturer_name")));
            }
            if (info.has("wholesale_price")) {
                entries.add(new InfoItem(r.getString(R.string.strcln_wholesale_price), info.getString("wholesale_price")));
            }
            if (info.has("price")) {
                entries.add(new InfoItem(r.getString(R.string.strcln_price), info.getString("price")));
            }
            if (info.has("quantity")) {
                entries.add(new InfoItem(r.getString(R.string.strcln_quantity), info.getString("quantity")));
            }
            // type_id and product_type each add a row under the same Type label, so an object with
            // both keys yields two Type rows.
            if (info.has("type_id")) {
                entries.add(new InfoItem(r.getString(R.string.strcln_type), info.getString("type_id")));
            }
            if (info.has("product_type")) {
                entries.add(new InfoItem(r.getString(R.string.strcln_type), info.getString("product_type")));
            }

            //set a status="Disabled" or status="Enabled"
            String status = null;
            // Raw status keys rise in priority in this order: active, then forsale, then
            // status_code, so status_code wins when several are present.
            if (info.has("active")) {
                status = info.getString("active");
            }
            if (info.has("forsale")) {
                status = info.getString("forsale");
            }
            if (info.has("status_code")) {
                status = info.getString("status_code");
            }

            // Numeric codes become localized text: "0" or "2" map to Disabled and "1" maps to
            // Enabled. Any other value, such as "3", is shown unchanged.
            if ((status != null) && (status.equals("2") || status.equals("0"))) {
                status = r.getString(R.string.str_disabled);
            } else if ((status != null) && status.equals("1")) {
                status = r.getString(R.string.str_enabled);
            }
            // A status_title, and after it a status_label, replaces any mapped code, so a text
            // label takes precedence over the numeric status.
            if (info.has("status_title")) {
                status = info.getString("status_title");
            }
            if (info.has("status_label")) {
                status = info.getString("status_label");
            }
            if (status != null) {
                entries.add(new InfoItem(r.getString(R.string.strcln_status), status));
            }



            // stock_title overrides stock_label when both are present; with neither key there is
            // no stock row.
            String stockTitle = null;
            if (info.has("stock_label")) {
                stockTitle = info.getString("stock_label");
            }
            if (info.has("stock_title")) {
                stockTitle = info.getString("stock_title");
            }
            if (stockTitle != null) {
                entries.add(new InfoItem(r.getString(R.string.strcln_stock_availability), stockTitle));
            }
            if (info.has("total_ordered")) {
                entries.add(new InfoItem(r.getString(R.string.strcln_total_ordered), info.getString("total_ordered")));
            }
        } catch (JSONException e) {
            // A failure ends parsing at the field that threw; rows added before it are kept and
            // returned.
            e.printStackTrace();
        }

        return entries;
    }
}
