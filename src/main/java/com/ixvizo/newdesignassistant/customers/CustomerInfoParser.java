/*
 * Turns customer JSON responses into lists of InfoItem rows, each made of a label from the
 * context's string resources and one field's text. Each parse method first picks a source object,
 * which is either a nested object or the response itself. It then appends one row for each known
 * key that is present, in a fixed order, so a missing key simply leaves out its row. A
 * JSONException while rows are being added is printed, and the rows added before it are still
 * returned. None of the methods returns null. Contact rows carry a "phone_item" or "email_item"
 * tag plus boolean flags, and the other rows use the two-argument InfoItem form.
 */
package com.ixvizo.newdesignassistant.customers;

import android.content.Context;
import android.content.res.Resources;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.InfoItem;
import com.ixvizo.newdesignassistant.MainApp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInfoParser {

    /**
     * Used only to resolve the label strings.
     */
    Context context;

    public CustomerInfoParser(Context context){
        this.context = context;
    }

    /**
     * Reads contact rows from the nested "user_info" object. A response without that object gives
     * an empty list.
     */
    public ArrayList<InfoItem> parseUserInfo(JSONObject response){

        ArrayList<InfoItem> json_user_info = new ArrayList<>();
        // Starting with an empty object means a failed lookup below leaves length() at 0, so the
        // method returns the empty list instead of dereferencing null.
        JSONObject user_info = new JSONObject();

        try {
            // Throws, and is caught just below, when the key is missing or does not hold an
            // object.
            user_info = response.getJSONObject("user_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (user_info.length() > 0) {
            Resources res = context.getResources();
            try {
                // Every contact row gets autoCall as true only when MainApp reports two-pane.
                // CustomerListAdapter uses the same check to choose the two-pane display.
                boolean autoCall = true;
                if (!MainApp.getInstance().isTwoPane()) {
                    autoCall = false;
                }

                if (user_info.has("email")) {
                    // Every contact row here uses the five-argument form with true as the last
                    // argument. Only the fourth argument, autoCall, changes with the pane mode.
                    json_user_info.add(new InfoItem(res.getString(R.string.str_email), user_info.getString("email"), "email_item", autoCall, true));
                }

                if (user_info.has("phone")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.str_phone), user_info.getString("phone"), "phone_item", autoCall, true));
                }

                // "phone_1" and "phone_2" get their own labels, so they stay apart from the plain
                // "phone" row when all three are present.
                if (user_info.has("phone_1")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_phone), user_info.getString("phone_1"), "phone_item", autoCall, true));
                }

                if (user_info.has("phone_2")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_phone_mobile), user_info.getString("phone_2"), "phone_item", autoCall, true));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json_user_info;
    }

    /**
     * Returns an empty list for a null or empty response, or when neither nested object is
     * present.
     */
    public ArrayList<InfoItem> parseGeneralInfo(JSONObject response){

        ArrayList<InfoItem> json_user_info = new ArrayList<>();
        if (response != null && response.length() > 0) {
            JSONObject user_info = null;
            try {

                // "general_info" wins when present. "user_info" is read only when "general_info"
                // is absent, so both are never merged. Example:
                // {"user_info":{"username":"a","role":"b"}} gives two rows, username and then
                // role.
                if (response.has("general_info")) {
                    user_info = response.getJSONObject("general_info");
                }

                if (user_info == null && response.has("user_info")) {
                    user_info = response.getJSONObject("user_info");
                }

                if (user_info != null) {

                    Resources res = context.getResources();
                    // Rows follow this key order, not the order of the JSON.
                    if (user_info.has("username")) {
                        json_user_info.add(new InfoItem(res.getString(R.string.str_username), user_info.getString("username")));
                    }
                    if (user_info.has("role")) {
                        json_user_info.add(new InfoItem(res.getString(R.string.str_role), user_info.getString("role")));
                    }
                    if (user_info.has("nickname")) {
                        json_user_info.add(new InfoItem(res.getString(R.string.str_nickname), user_info.getString("nickname")));
                    }
                    if (user_info.has("display_name")) {
                        json_user_info.add(new InfoItem(res.getString(R.string.str_display_name), user_info.getString("display_name")));
                    }
                    if (user_info.has("website")) {
                        json_user_info.add(new InfoItem(res.getString(R.string.str_website), user_info.getString("website")));
                    }
                    if (user_info.has("address")) {
                        json_user_info.add(new InfoItem(res.getString(R.string.str_address), user_info.getString("address")));
                    }
                    if (user_info.has("company")) {
                        json_user_info.add(new InfoItem(res.getString(R.string.order_info_company), user_info.getString("company")));
                    }
                    if (user_info.has("zip")) {
                        json_user_info.add(new InfoItem(res.getString(R.string.order_info_postcode), user_info.getString("zip")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json_user_info;
    }

    /**
     * The response must be non-null, because has() is called on it directly.
     */
    public ArrayList<InfoItem> parseBillingInfo(JSONObject response){

        ArrayList<InfoItem> json_user_info = new ArrayList<>();
        // Without nested billing info the response itself is read
        JSONObject user_info = response;

        // Only a "user_info" object that holds "billing_info" switches the source. If "user_info"
        // is not an object, the exception is printed and the top-level b_* keys are read.
        if (response.has("user_info")) {
            try {
                JSONObject object = response.getJSONObject("user_info");
                if (object != null && object.has("billing_info")) {
                    user_info = object.getJSONObject("billing_info");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An empty source object gives an empty list.
        if (user_info != null && user_info.length() > 0) {
            try {
                Resources res = context.getResources();
                if (user_info.has("b_firstname")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.str_firstname), user_info.getString("b_firstname")));
                }
                if (user_info.has("b_lastname")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.str_lastname), user_info.getString("b_lastname")));
                }
                if (user_info.has("b_company")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_company), user_info.getString("b_company")));
                }
                if (user_info.has("b_address_1")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_address_1), user_info.getString("b_address_1")));
                }
                if (user_info.has("b_address_2")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_address_2), user_info.getString("b_address_2")));
                }
                if (user_info.has("b_city")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_city), user_info.getString("b_city")));
                }
                if (user_info.has("b_postcode")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_postcode), user_info.getString("b_postcode")));
                }
                if (user_info.has("b_state")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_state), user_info.getString("b_state")));
                }
                if (user_info.has("b_country")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_country), user_info.getString("b_country")));
                }
                if (user_info.has("b_phone")) {
                    // Phone and email rows use the four-argument form with true, unlike the
                    // five-argument form in parseUserInfo.
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_phone), user_info.getString("b_phone"), "phone_item", true));
                }
                if (user_info.has("b_email")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.str_email), user_info.getString("b_email"), "email_item", true));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json_user_info;
    }

    /**
     * Same lookup as parseBillingInfo but with "shipping_info" and s_* keys. It adds no phone or
     * email rows, so at most nine rows come back.
     */
    public ArrayList<InfoItem> parseShippingInfo(JSONObject response){

        ArrayList<InfoItem> json_user_info = new ArrayList<>();
        // Without nested shipping info the response itself is read
        JSONObject user_info = response;

        // If "user_info" is present without "shipping_info", the top-level s_* keys are read
        // instead.
        if (response.has("user_info")) {
            try {
                JSONObject object = response.getJSONObject("user_info");
                if (object != null && object.has("shipping_info")) {
                    user_info = object.getJSONObject("shipping_info");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (user_info != null && user_info.length() > 0) {
            try {
                Resources res = context.getResources();
                if (user_info.has("s_firstname")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.str_firstname), user_info.getString("s_firstname")));
                }
                if (user_info.has("s_lastname")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.str_lastname), user_info.getString("s_lastname")));
                }
                if (user_info.has("s_company")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_company), user_info.getString("s_company")));
                }
                if (user_info.has("s_address_1")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_address_1), user_info.getString("s_address_1")));
                }
                if (user_info.has("s_address_2")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_address_2), user_info.getString("s_address_2")));
                }
                if (user_info.has("s_city")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_city), user_info.getString("s_city")));
                }
                if (user_info.has("s_postcode")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_postcode), user_info.getString("s_postcode")));
                }
                if (user_info.has("s_state")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_state), user_info.getString("s_state")));
                }
                if (user_info.has("s_country")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_country), user_info.getString("s_country")));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json_user_info;
    }

    /**
     * Reads flat keys straight from the given object, with no nested lookup. A null or empty
     * object gives an empty list.
     */
    public ArrayList<InfoItem> parseAddressInfo(JSONObject response){

        ArrayList<InfoItem> json_user_info = new ArrayList<>();
        if (response != null && response.length() > 0) {
            try {
                Resources res = context.getResources();
                if (response.has("alias")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.str_address_alias), response.getString("alias")));
                }
                if (response.has("first_name")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.str_firstname), response.getString("first_name")));
                }
                if (response.has("last_name")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.str_lastname), response.getString("last_name")));
                }
                if (response.has("company")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_company), response.getString("company")));
                }
                if (response.has("address1")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_address_1), response.getString("address1")));
                }
                if (response.has("address2")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_address_2), response.getString("address2")));
                }
                if (response.has("postcode")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_postcode), response.getString("postcode")));
                }
                if (response.has("city")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_city), response.getString("city")));
                }
                if (response.has("state")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_state), response.getString("state")));
                }
                if (response.has("country")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_country), response.getString("country")));
                }
                if (response.has("phone")) {
                    // "phone" gets the home-phone label and "phone_mobile" gets the plain phone
                    // label. Both are tagged "phone_item".
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_phone_home), response.getString("phone"), "phone_item", true));
                }
                if (response.has("phone_mobile")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_phone), response.getString("phone_mobile"), "phone_item", true));
                }
                if (response.has("other")) {
                    json_user_info.add(new InfoItem(res.getString(R.string.order_info_other), response.getString("other")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json_user_info;
    }
}
