/*
 * Data holder for one abandoned cart. Its fields travel through a Parcel in a fixed order, and its
 * shop name getter prefers the store group name when there is one.
 */
package com.ixvizo.newdesignassistant.abandoned_carts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One abandoned cart as listed by get_abandoned_carts_list, filled by Gson from the reply's field
 * names and passed to the details screen as a Parcelable.
 */
public class AbandonedCartModel implements Parcelable {
    /**
     * Android rebuilds the object from a Parcel through this static CREATOR field.
     */
    public static final Creator<AbandonedCartModel> CREATOR = new AbandonedCartModelCreator();

    /**
     * These defaults hold only until a constructor overwrites them; the Parcel constructor
     * replaces all seven.
     */
    String id_cart = "";
    String customer = "";
    String cart_total = "";
    String date_add = null;
    String cart_count_products = null;
    String shop_name = "";
    String store_group_name = null;

    /**
     * Must read the seven strings in exactly the order writeToParcel writes them. A change to one
     * method needs the same change in the other, or the values land in the wrong fields.
     */
    AbandonedCartModel(Parcel in) {
        id_cart = in.readString();
        customer = in.readString();
        cart_total = in.readString();
        date_add = in.readString();
        cart_count_products = in.readString();
        shop_name = in.readString();
        store_group_name = in.readString();
    }

    public String getId_cart() {
        return id_cart;
    }

    /**
     * Example: id "12" gives "#12".
     */
    public String getFormattedCartId() {
        return "#" + id_cart;
    }

    public String getCustomer() {
        return customer;
    }

    public String getCart_total() {
        return cart_total;
    }

    public String getDate_add() {
        return date_add;
    }

    public String getCart_count_products() {
        return cart_count_products;
    }

    public String getShop_name() {
        // As for orders, a store group name wins over the shop name.
        if (store_group_name != null) {
            return store_group_name;
        }
        // Example: a store group of null with shop "Main" gives "Main", and a store group of "EU"
        // gives "EU" whatever the shop is.
        return shop_name;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id_cart);
        dest.writeString(customer);
        dest.writeString(cart_total);
        dest.writeString(date_add);
        dest.writeString(cart_count_products);
        dest.writeString(shop_name);
        dest.writeString(store_group_name);
    }
}
