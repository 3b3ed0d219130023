/*
 * Holds one order's fields as strings and passes them between components through a Parcel.
 * writeToParcel and the Parcel constructor handle the same twelve strings in the same order, and
 * changing one without the other shifts every later field. Several getters apply fallbacks: status
 * code falls back to ord_status_code, quantity goes from pr_qty to count_prods to "0", and shop
 * name prefers the store group name.
 */
package com.ixvizo.newdesignassistant.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvizo.newdesignassistant.util.AppUtils;

public class OrderModel implements Parcelable {
    /**
     * The defaults, either "" or null, only survive in the int constructor, because the Parcel
     * constructor overwrites every field, possibly with null.
     */
    String id_order = "";
    String customer = "";
    String total_paid = "";
    String ord_status = null;
    String status_code = null;
    String date_add = null;
    String count_prods = null;
    String order_number = null;
    String shop_name = "";
    String store_group_name = null;
    String pr_qty = null;
    String ord_status_code = null;

    /**
     * Only the id is filled, and every other field keeps its default.
     */
    public OrderModel(int onlyIdOrder) {
        id_order = String.valueOf(onlyIdOrder);
    }

    /**
     * The read order must mirror writeToParcel field for field.
     */
    OrderModel(Parcel in) {
        id_order = in.readString();
        customer = in.readString();
        total_paid = in.readString();
        ord_status = in.readString();
        status_code = in.readString();
        date_add = in.readString();
        count_prods = in.readString();
        order_number = in.readString();
        shop_name = in.readString();
        store_group_name = in.readString();
        pr_qty = in.readString();
        ord_status_code = in.readString();
    }

    public String getId_order() {
        return id_order;
    }

    /**
     * For example, order_number "1001" and id "57" give "1001 (57)", and without a number the
     * result is "#57".
     */
    public String getFormattedOrderId() {
        if (order_number != null) {
            return order_number + " (" + id_order + ")";
        }

        return "#" + id_order;
    }

    public int getOrderId() {
        return AppUtils.parseInt(id_order);
    }

    public String getCustomer() {
        return customer;
    }

    public String getOrd_status() {
        return ord_status;
    }

    public void setOrd_status(String value) {
        ord_status = value;
    }

    public String getStatus_code() {

        // An empty string counts as missing, just like null.
        if (status_code == null || status_code.isEmpty()) {
            return ord_status_code;
        }

        return status_code;
    }

    public void setStatus_code(String value) {
        status_code = value;
    }

    public String getTotal_paid() {
        // After unparcelling this can be null, so it is normalized to "" and the field itself is
        // updated.
        if (total_paid == null) {
            total_paid = "";
        }
        return total_paid;
    }

    public String getDate_add() {
        return date_add;
    }

    public String getCount_prods() {
        String qtyString = "0";
        // For example, pr_qty "" with count_prods "3" gives "3", and both null give "0".
        if (pr_qty != null && !pr_qty.isEmpty()) {
            qtyString = pr_qty;
        } else if (count_prods != null && !count_prods.isEmpty()) {
            qtyString = count_prods;
        }

        return qtyString;
    }

    public String getOrder_number() {
        return order_number;
    }

    public String getShop_name() {
        // Any non-null group name wins, even an empty one.
        if (store_group_name != null) {
            return store_group_name;
        } else {
            return shop_name;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id_order);
        dest.writeString(customer);
        dest.writeString(total_paid);
        dest.writeString(ord_status);
        dest.writeString(status_code);
        dest.writeString(date_add);
        dest.writeString(count_prods);
        dest.writeString(order_number);
        dest.writeString(shop_name);
        dest.writeString(store_group_name);
        dest.writeString(pr_qty);
        dest.writeString(ord_status_code);
    }

    public static final Parcelable.Creator<OrderModel> CREATOR = new OrderModelCreator();
}
