/*
 * Turns an order-detail JSON response into lists of label/value InfoItem rows, one list per screen
 * section: header, contact, totals, billing and delivery. Each public build method works on its
 * own: it reads the "order_info" object from the response, tests each known key with has(), and
 * adds a row whose label comes from a string resource and whose value is that key's string. Rows
 * follow the order of the checks in the code, not the order of keys in the JSON. Several key
 * families cover differently shaped responses, so a response that carries keys from more than one
 * family gets rows from each. The only shared state is the Context used to reach resources, so the
 * methods can be called in any order.
 */
package com.ixvizo.newdesignassistant.orders;

import android.content.Context;
import android.content.res.Resources;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.InfoItem;
import com.ixvizo.newdesignassistant.MainApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoParser {
    /**
     * Used only to reach string resources for row labels. It must be non-null before any build
     * call, because the NullPointerException from getResources() is not caught by the
     * JSONException handlers.
     */
    Context context;

    /**
     * Only stores the context, so the parser is ready for any build method right after
     * construction.
     */
    public OrderInfoParser(final Context context) {
        this.context = context;
    }

    /**
     * Builds the header rows in this order: shop, store, payment method, shipping method, status.
     * For example, order_info {"payment_method":"Cash","status":"Pending"} gives two rows: the
     * payment-method label with "Cash", then the tagged status row.
     */
    public ArrayList<InfoItem> buildHeaderRows(final JSONObject result) {
        // Starts as null so that a failed lookup below leaves it null and the method returns an
        // empty list.
        JSONObject orderInfo = null;

        try {
            // Throws if "order_info" is missing or is not an object. The catch logs the error and
            // the method goes on with orderInfo still null. The result itself must be non-null,
            // since a NullPointerException here is not caught.
            orderInfo = result.getJSONObject("order_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Created before the null check, so the caller gets a list, possibly empty, on every path
        // that does not throw an unchecked exception.
        final ArrayList<InfoItem> arrayList = new ArrayList<>();

        if (orderInfo != null) {
            // Resources are looked up once per call and reused for every label in this method.
            final Resources res = context.getResources();

            // A single try covers all the row lookups. If any getString throws, the rows added
            // before it stay in the list and every later check is skipped.
            try {
                // Shop and store rows are shown only when the current connection has showStoreName
                // equal to 1; any other value hides them. A current connection must exist here. A
                // NullPointerException from this line is not caught by the JSONException handler
                // below.
                int showStoreName =MainApp.getInstance().getCurrentConnection().showStoreName;
                // Both conditions must hold. When showStoreName is 0, a present "shop_name" still
                // produces no row.
                if (orderInfo.has("shop_name") && showStoreName==1) {
                    arrayList.add(new InfoItem(res.getString(R.string.str_shop), orderInfo.getString("shop_name")));
                }
                if (orderInfo.has("store_group_name")&& showStoreName==1) {
                    arrayList.add(new InfoItem(res.getString(R.string.str_store), orderInfo.getString("store_group_name")));
                }
                // Uses the same payment-method label as "p_method" and "payment_method_mag" in the
                // billing rows, so a response with several of these keys shows the label in more
                // than one section.
                if (orderInfo.has("payment_method")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_p_method), orderInfo.getString("payment_method")));
                }
                // Uses the same shipping-method label as "s_method" and "shipping_method_mag" in
                // the delivery rows.
                if (orderInfo.has("shipping")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_s_method), orderInfo.getString("shipping")));
                }
                if (orderInfo.has("status")) {
                    // The only row built with the "status_item" tag and the five-argument
                    // constructor. Keep the tag and flags if the status row is reworked, since
                    // InfoItem users may tell this row apart by them.
                    arrayList.add(new InfoItem(res.getString(R.string.str_status), orderInfo.getString("status"), "status_item", false, true));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // May be a partial list if a JSONException cut the lookups short.
        return arrayList;
    }

    /**
     * Builds the contact rows: customer, telephone, email, comment. Unlike the header rows, it
     * does not read the current connection, so it has no dependency on MainApp state.
     */
    public ArrayList<InfoItem> buildContactRows(final JSONObject result) {
        JSONObject orderInfo = null;

        try {
            // The same lookup as in the other build methods. A missing or non-object "order_info"
            // yields an empty list.
            orderInfo = result.getJSONObject("order_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ArrayList<InfoItem> arrayList = new ArrayList<>();

        if (orderInfo != null) {
            final Resources res = context.getResources();

            try {
                if (orderInfo.has("customer")) {
                    arrayList.add(new InfoItem(res.getString(R.string.str_customer), orderInfo.getString("customer")));
                }
                if (orderInfo.has("telephone")) {
                    // Every phone-like row in this class, including fax, is built with the
                    // "phone_item" tag and true as its fourth argument. Every email row uses
                    // "email_item" and true. Keep these values matched so that consumers treat all
                    // rows of one kind alike.
                    arrayList.add(new InfoItem(res.getString(R.string.str_phone), orderInfo.getString("telephone"), "phone_item", true));
                }
                if (orderInfo.has("email")) {
                    arrayList.add(new InfoItem(res.getString(R.string.str_email), orderInfo.getString("email"), "email_item", true));
                }
                // has() checks only that the key is present, so an empty comment string still adds
                // a row with an empty value.
                if (orderInfo.has("comment")) {
                    arrayList.add(new InfoItem(res.getString(R.string.str_comment), orderInfo.getString("comment")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Returns the rows gathered before any JSONException, or an empty list if order_info could
        // not be read.
        return arrayList;
    }

    /**
     * Builds the totals rows in five groups, in this order: the total_* keys; the discount,
     * subtotal and amount keys through t_due; coupon, shipping cost and surcharge; the
     * server-labelled "order_total" array; and the order_* and total_paid keys. Any mix of present
     * keys is shown in that fixed order.
     */
    public ArrayList<InfoItem> buildTotalRows(JSONObject result) {
        JSONObject orderInfo = null;

        try {
            orderInfo = result.getJSONObject("order_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returned as is, even when order_info is missing. In that case the top-level
        // "order_total" array is not read either, because it is handled inside the orderInfo null
        // check.
        final ArrayList<InfoItem> arrayList = new ArrayList<>();

        if (orderInfo != null) {
            try {
                final Resources res = context.getResources();
                if (orderInfo.has("total_products")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_total_products), orderInfo.getString("total_products")));
                }
                if (orderInfo.has("total_products_wt")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_total_products_wt), orderInfo.getString("total_products_wt")));
                }
                if (orderInfo.has("total_discounts")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_total_discounts), orderInfo.getString("total_discounts")));
                }
                if (orderInfo.has("total_shipping")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_total_shipping), orderInfo.getString("total_shipping")));
                }
                if (orderInfo.has("total_wrapping")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_total_wrapping), orderInfo.getString("total_wrapping")));
                }
                if (orderInfo.has("total_paid_real")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_total_paid_real), orderInfo.getString("total_paid_real")));
                }


                // "discount" and "d_amount" below share the order_info_d_amount label, so a
                // response with both shows two rows with the same label.
                if (orderInfo.has("discount")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_d_amount), orderInfo.getString("discount")));
                }
                if (orderInfo.has("subtotal")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_subtotal), orderInfo.getString("subtotal")));
                }
                if (orderInfo.has("sh_amount")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_sh_amount), orderInfo.getString("sh_amount")));
                }
                if (orderInfo.has("tax_amount")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_tax_amount), orderInfo.getString("tax_amount")));
                }
                if (orderInfo.has("d_amount")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_d_amount), orderInfo.getString("d_amount")));
                }
                if (orderInfo.has("g_total")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_g_total), orderInfo.getString("g_total")));
                }
                if (orderInfo.has("t_paid")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_t_paid), orderInfo.getString("t_paid")));
                }
                if (orderInfo.has("t_refunded")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_t_refunded), orderInfo.getString("t_refunded")));
                }
                if (orderInfo.has("t_due")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_t_due), orderInfo.getString("t_due")));
                }

                if (orderInfo.has("coupon_discount")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_coupon_discount), orderInfo.getString("coupon_discount")));
                }
                if (orderInfo.has("shipping_cost")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_shipping_cost), orderInfo.getString("shipping_cost")));
                }
                if (orderInfo.has("payment_surcharge")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_payment_surcharge), orderInfo.getString("payment_surcharge")));
                }

                // Read from the top-level result, not from order_info. It is a sibling of
                // "order_info", and this check runs only when order_info was found.
                if (result.has("order_total")) {
                    // Throws if the value is not an array. The catch then drops the array rows and
                    // the whole order_subtotal group that follows.
                    JSONArray order_total = result.getJSONArray("order_total");
                    // An empty array adds no rows and control moves on to the order_* keys.
                    if (order_total.length() > 0) {
                        for (int i = 0; i < order_total.length(); i++) {
                            // Each entry must be an object with "title" and "value". Otherwise
                            // getString throws and the loop stops. For example,
                            // [{"title":"Sub-Total","value":"10"},{"title":"Total"}] adds one row,
                            // then ends the whole method, so the order_* rows are skipped.
                            JSONObject total = order_total.getJSONObject(i);
                            // The label is the server's title text itself, not a string resource,
                            // so these rows appear in whatever language the response uses.
                            arrayList.add(new InfoItem(total.getString("title"), total.getString("value")));
                        }
                    }
                }

                // These rows always come after the server-provided total rows, whatever their
                // order in the JSON.
                if (orderInfo.has("order_subtotal")) {
                    arrayList.add(new InfoItem(res.getString(R.string.str_order_subtotal), orderInfo.getString("order_subtotal")));
                }
                if (orderInfo.has("order_shipment")) {
                    arrayList.add(new InfoItem(res.getString(R.string.str_order_shipment), orderInfo.getString("order_shipment")));
                }
                if (orderInfo.has("order_payment")) {
                    arrayList.add(new InfoItem(res.getString(R.string.str_order_payment), orderInfo.getString("order_payment")));
                }
                // "total_paid" and "order_total" both use the str_total label. A response with
                // both keys gets two rows named the same.
                if (orderInfo.has("total_paid")) {
                    arrayList.add(new InfoItem(res.getString(R.string.str_total), orderInfo.getString("total_paid")));
                }
                if (orderInfo.has("order_total")) {
                    arrayList.add(new InfoItem(res.getString(R.string.str_total), orderInfo.getString("order_total")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    /**
     * Builds the billing rows from five key families: billing_*, i_*, p_method with p_*,
     * payment_method_mag, and b_*. A response normally carries one family, but any present key
     * adds a row, so several families produce several rows with the same labels.
     */
    public ArrayList<InfoItem> buildBillingRows(JSONObject result) {
        JSONObject orderInfo = null;

        try {
            orderInfo = result.getJSONObject("order_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ArrayList<InfoItem> arrayList = new ArrayList<>();

        if (orderInfo != null) {
            try {
                final Resources res = context.getResources();
                // The billing_* family comes first and uses the street and suburb labels, unlike
                // the address labels of the later families.
                if (orderInfo.has("billing_name")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_name), orderInfo.getString("billing_name")));
                }
                if (orderInfo.has("billing_company")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_company), orderInfo.getString("billing_company")));
                }
                if (orderInfo.has("billing_street_address")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_street), orderInfo.getString("billing_street_address")));
                }
                if (orderInfo.has("billing_suburb")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_suburb), orderInfo.getString("billing_suburb")));
                }
                if (orderInfo.has("billing_city")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_city), orderInfo.getString("billing_city")));
                }
                if (orderInfo.has("billing_postcode")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_postcode), orderInfo.getString("billing_postcode")));
                }
                if (orderInfo.has("billing_state")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_state), orderInfo.getString("billing_state")));
                }
                if (orderInfo.has("billing_country")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_country), orderInfo.getString("billing_country")));
                }

                // Only i_name and i_company are checked here. The rest of the i_* family comes
                // after the p_* keys, so a response with both families has its i_* rows split
                // around them.
                if (orderInfo.has("i_name")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_name), orderInfo.getString("i_name")));
                }
                if (orderInfo.has("i_company")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_company), orderInfo.getString("i_company")));
                }

                // The payment method sits inside the billing list in this family, not in the
                // header rows.
                if (orderInfo.has("p_method")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_p_method), orderInfo.getString("p_method")));
                }

                // The p_* family labels its address lines with address_1 and address_2, while
                // i_address1 and i_address2 below use the address and address_line_2 labels.
                if (orderInfo.has("p_name")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_name), orderInfo.getString("p_name")));
                }
                if (orderInfo.has("p_company")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_company), orderInfo.getString("p_company")));
                }
                if (orderInfo.has("p_address_1")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_address_1), orderInfo.getString("p_address_1")));
                }
                if (orderInfo.has("p_address_2")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_address_2), orderInfo.getString("p_address_2")));
                }
                if (orderInfo.has("p_city")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_city), orderInfo.getString("p_city")));
                }
                if (orderInfo.has("p_postcode")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_postcode), orderInfo.getString("p_postcode")));
                }
                if (orderInfo.has("p_country")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_country), orderInfo.getString("p_country")));
                }
                // Only this family, and s_zone in the delivery rows, produce a zone row.
                if (orderInfo.has("p_zone")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_zone), orderInfo.getString("p_zone")));
                }


                // Continues the i_* family that started with i_name and i_company above.
                if (orderInfo.has("i_address1")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_address), orderInfo.getString("i_address1")));
                }
                if (orderInfo.has("i_address2")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_address_line_2), orderInfo.getString("i_address2")));
                }
                if (orderInfo.has("i_city")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_city), orderInfo.getString("i_city")));
                }
                if (orderInfo.has("i_state")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_state), orderInfo.getString("i_state")));
                }
                if (orderInfo.has("i_postcode")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_postcode), orderInfo.getString("i_postcode")));
                }
                if (orderInfo.has("i_country")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_country), orderInfo.getString("i_country")));
                }
                if (orderInfo.has("i_other")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_other), orderInfo.getString("i_other")));
                }
                // The home-phone label tells this row apart from the mobile row below. Both carry
                // the "phone_item" tag.
                if (orderInfo.has("i_phone")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_phone_home), orderInfo.getString("i_phone"), "phone_item", true));
                }
                if (orderInfo.has("i_phone_mobile")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_phone_mobile), orderInfo.getString("i_phone_mobile"), "phone_item", true));
                }
                // A second payment-method source, shown with the same label as "p_method".
                if (orderInfo.has("payment_method_mag")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_p_method), orderInfo.getString("payment_method_mag")));
                }

                // The b_* family starts here. It accepts several spellings for one field, such as
                // b_postcode, b_zip and b_zipcode, and each present spelling adds its own row.
                if (orderInfo.has("b_name")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_name), orderInfo.getString("b_name")));
                }
                if (orderInfo.has("b_email")) {
                    // b_email and b_telephone come right after the name, before the address
                    // fields.
                    arrayList.add(new InfoItem(res.getString(R.string.str_email), orderInfo.getString("b_email"), "email_item", true));
                }
                if (orderInfo.has("b_telephone")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_phone), orderInfo.getString("b_telephone"), "phone_item", true));
                }

                if (orderInfo.has("b_company")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_company), orderInfo.getString("b_company")));
                }
                if (orderInfo.has("b_address")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_address), orderInfo.getString("b_address")));
                }
                if (orderInfo.has("b_address_1")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_address_1), orderInfo.getString("b_address_1")));
                }
                if (orderInfo.has("b_address_2")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_address_2), orderInfo.getString("b_address_2")));
                }
                if (orderInfo.has("b_street")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_street), orderInfo.getString("b_street")));
                }
                if (orderInfo.has("b_city")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_city), orderInfo.getString("b_city")));
                }
                if (orderInfo.has("b_region")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_region), orderInfo.getString("b_region")));
                }
                if (orderInfo.has("b_postcode")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_postcode), orderInfo.getString("b_postcode")));
                }
                // b_postcode, b_zip and b_zipcode all use the postcode label. If two are present,
                // two postcode rows appear.
                if (orderInfo.has("b_zip")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_postcode), orderInfo.getString("b_zip")));
                }
                if (orderInfo.has("b_zipcode")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_postcode), orderInfo.getString("b_zipcode")));
                }
                // Both b_country_id and b_country use the country label. The id value is shown as
                // given, with no lookup to a country name.
                if (orderInfo.has("b_country_id")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_country), orderInfo.getString("b_country_id")));
                }
                if (orderInfo.has("b_country")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_country), orderInfo.getString("b_country")));
                }
                if (orderInfo.has("b_state")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_state), orderInfo.getString("b_state")));
                }
                if (orderInfo.has("b_phone")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_phone), orderInfo.getString("b_phone"), "phone_item", true));
                }
                if (orderInfo.has("b_phone_1")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_phone), orderInfo.getString("b_phone_1"), "phone_item", true));
                }
                if (orderInfo.has("b_phone_2")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_phone_mobile), orderInfo.getString("b_phone_2"), "phone_item", true));
                }
                if (orderInfo.has("b_fax")) {
                    // Fax uses the "phone_item" tag like the other phone rows.
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_fax), orderInfo.getString("b_fax"), "phone_item", true));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Returns the billing rows gathered up to any JSONException.
        return arrayList;
    }

    /**
     * Builds the delivery rows from the delivery_*, d_*, s_* and shipping-method keys, mirroring
     * the billing families. The d_* keys here are a separate set from the total keys such as
     * "d_amount".
     */
    public ArrayList<InfoItem> buildDeliveryRows(JSONObject result) {
        JSONObject orderInfo = null;

        try {
            orderInfo = result.getJSONObject("order_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ArrayList<InfoItem> arrayList = new ArrayList<>();

        if (orderInfo != null) {
            try {
                final Resources res = context.getResources();
                // The delivery_* family mirrors billing_* field for field, with the same labels
                // and order.
                if (orderInfo.has("delivery_name")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_name), orderInfo.getString("delivery_name")));
                }
                if (orderInfo.has("delivery_company")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_company), orderInfo.getString("delivery_company")));
                }

                if (orderInfo.has("delivery_street_address")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_street), orderInfo.getString("delivery_street_address")));
                }
                if (orderInfo.has("delivery_suburb")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_suburb), orderInfo.getString("delivery_suburb")));
                }
                if (orderInfo.has("delivery_city")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_city), orderInfo.getString("delivery_city")));
                }
                if (orderInfo.has("delivery_postcode")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_postcode), orderInfo.getString("delivery_postcode")));
                }
                if (orderInfo.has("delivery_state")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_state), orderInfo.getString("delivery_state")));
                }
                if (orderInfo.has("delivery_country")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_country), orderInfo.getString("delivery_country")));
                }


                // The d_* family mirrors the i_* family in the billing rows, including the home
                // and mobile phone rows, but it is checked as one block.
                if (orderInfo.has("d_name")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_name), orderInfo.getString("d_name")));
                }
                if (orderInfo.has("d_company")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_company), orderInfo.getString("d_company")));
                }

                // d_address1 and d_address2 use the address and address_line_2 labels, matching
                // the i_* billing rows.
                if (orderInfo.has("d_address1")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_address), orderInfo.getString("d_address1")));
                }
                if (orderInfo.has("d_address2")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_address_line_2), orderInfo.getString("d_address2")));
                }
                if (orderInfo.has("d_city")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_city), orderInfo.getString("d_city")));
                }
                if (orderInfo.has("d_state")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_state), orderInfo.getString("d_state")));
                }
                if (orderInfo.has("d_postcode")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_postcode), orderInfo.getString("d_postcode")));
                }
                if (orderInfo.has("d_country")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_country), orderInfo.getString("d_country")));
                }
                if (orderInfo.has("d_other")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_other), orderInfo.getString("d_other")));
                }
                if (orderInfo.has("d_phone")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_phone_home), orderInfo.getString("d_phone"), "phone_item", true));
                }
                if (orderInfo.has("d_phone_mobile")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_phone_mobile), orderInfo.getString("d_phone_mobile"), "phone_item", true));
                }

                // Both "s_method" and "shipping_method_mag" use the shipping-method label. They
                // are placed before the s_* address rows so that the method comes first in the
                // section.
                if (orderInfo.has("s_method")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_s_method), orderInfo.getString("s_method")));
                }

                if (orderInfo.has("shipping_method_mag")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_s_method), orderInfo.getString("shipping_method_mag")));
                }

                // The s_* family mirrors b_* in the billing rows, except that s_telephone comes
                // after the numbered phones, not after the email, and s_zone is added at the end.
                if (orderInfo.has("s_name")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_name), orderInfo.getString("s_name")));
                }
                if (orderInfo.has("s_email")) {
                    arrayList.add(new InfoItem(res.getString(R.string.str_email), orderInfo.getString("s_email"), "email_item", true));
                }
                if (orderInfo.has("s_company")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_company), orderInfo.getString("s_company")));
                }
                if (orderInfo.has("s_address")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_address), orderInfo.getString("s_address")));
                }
                if (orderInfo.has("s_address_1")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_address_1), orderInfo.getString("s_address_1")));
                }
                if (orderInfo.has("s_address_2")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_address_2), orderInfo.getString("s_address_2")));
                }
                if (orderInfo.has("s_street")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_street), orderInfo.getString("s_street")));
                }
                if (orderInfo.has("s_city")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_city), orderInfo.getString("s_city")));
                }
                if (orderInfo.has("s_region")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_region), orderInfo.getString("s_region")));
                }
                // s_postcode, s_zip and s_zipcode all use the postcode label. Each present key
                // adds its own row.
                if (orderInfo.has("s_postcode")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_postcode), orderInfo.getString("s_postcode")));
                }
                if (orderInfo.has("s_zip")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_postcode), orderInfo.getString("s_zip")));
                }
                if (orderInfo.has("s_zipcode")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_postcode), orderInfo.getString("s_zipcode")));
                }
                // Like b_country_id, the value is shown without converting the id into a name.
                if (orderInfo.has("s_country_id")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_country), orderInfo.getString("s_country_id")));
                }
                if (orderInfo.has("s_country")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_country), orderInfo.getString("s_country")));
                }
                if (orderInfo.has("s_state")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_state), orderInfo.getString("s_state")));
                }
                if (orderInfo.has("s_phone")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_phone), orderInfo.getString("s_phone"), "phone_item", true));
                }
                if (orderInfo.has("s_phone_1")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_phone), orderInfo.getString("s_phone_1"), "phone_item", true));
                }
                if (orderInfo.has("s_phone_2")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_phone_mobile), orderInfo.getString("s_phone_2"), "phone_item", true));
                }
                // Shares the plain phone label with s_phone and s_phone_1. A response with all
                // three shows three phone rows.
                if (orderInfo.has("s_telephone")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_phone), orderInfo.getString("s_telephone"), "phone_item", true));
                }
                if (orderInfo.has("s_fax")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_fax), orderInfo.getString("s_fax"), "phone_item", true));
                }
                // Last row of the section. It mirrors p_zone in the billing rows.
                if (orderInfo.has("s_zone")) {
                    arrayList.add(new InfoItem(res.getString(R.string.order_info_zone), orderInfo.getString("s_zone")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Returns the delivery rows gathered before any JSONException, or an empty list when
        // order_info is missing.
        return arrayList;
    }
}
