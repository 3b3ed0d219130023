/*
 * Holds one product as received from the server and passes between screens as a Parcelable; the
 * details activity reads it from the "product" intent extra. Several values exist under two field
 * names, and the getters choose between them. A positive id_product wins over product_id. Non-null
 * product_quantity, product_price, product_image, name and store_group_name win over their
 * alternatives.
 */
package com.ixvizo.newdesignassistant.products;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvizo.newdesignassistant.orders.ProductAttributesModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductModel implements Parcelable {
    /**
     * Some strings default to "" and others to null. This matters because the getters test for
     * null, not for emptiness.
     */
    String order_id = "", quantity = "", price = "", real_product_price = "", current_price = "", name = "";
    int id_order = 0, product_id = 0, id_product = 0;
    String product_quantity = null, product_price = null, wholesale_price = "", sku = "", product_name = null;
    String type_id = "", model = "", product_regular_price = null, product_type = null;
    List<ProductAttributesModel> product_variation = new ArrayList<ProductAttributesModel>();
    String product_image = null, thumbnail = "";
    List<Map<String, String>> product_options = new ArrayList<Map<String, String>>();
    Map<String, String> prod_options = new HashMap<String, String>();
    String shop_name = "";
    String store_group_name = null, status_code = "", status_title = "", stock_code = "", stock_title = "";
    String ean13 = null, ean = null, upc = null, manufacturer_name = null;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so adding or moving a field
     * needs the same change in both. The lists and the map are filled into the instances created
     * by the field initializers.
     */
    protected ProductModel(Parcel in) {
        order_id = in.readString();
        quantity = in.readString();
        price = in.readString();
        real_product_price = in.readString();
        current_price = in.readString();
        name = in.readString();
        id_order = in.readInt();
        product_id = in.readInt();
        id_product = in.readInt();
        product_quantity = in.readString();
        product_price = in.readString();
        wholesale_price = in.readString();
        sku = in.readString();
        product_name = in.readString();
        type_id = in.readString();
        model = in.readString();
        product_regular_price = in.readString();
        product_type = in.readString();
        product_image = in.readString();
        thumbnail = in.readString();
        shop_name = in.readString();
        store_group_name = in.readString();
        status_code = in.readString();
        status_title = in.readString();
        stock_code = in.readString();
        stock_title = in.readString();
        ean13 = in.readString();
        ean = in.readString();
        upc = in.readString();
        manufacturer_name = in.readString();
        // The lists and the map come last and are read with this class's class loader.
        in.readList(product_options, ProductModel.class.getClassLoader());
        in.readList(product_variation, ProductModel.class.getClassLoader());
        in.readMap(prod_options, ProductModel.class.getClassLoader());
    }

    /**
     * Android uses this creator to rebuild instances from a parcel.
     */
    public static final Creator<ProductModel> CREATOR = new ProductModelCreator();
    public  String getOrder_id() {
        return order_id;
    }

    public int getProduct_id() {
        // Example: id_product 0 and product_id 42 give 42; id_product 7 gives 7 whatever
        // product_id holds.
        return id_product > 0 ? id_product : product_id;
    }
    /**
     * Same choice as getProduct_id, returned as a string.
     */
    public String getStrProduct_id() {
        return id_product > 0 ? String.valueOf(id_product) : String.valueOf(product_id);
    }
    public String getQuantity() {
        return product_quantity != null ? product_quantity : quantity;
    }

    public String getPrice() {
        return product_price != null ? product_price : price;
    }

    public String getModel() {
        return model;
    }

    public String getProduct_image() {
        return product_image != null ? product_image : thumbnail;
    }

    public String getProduct_name() {
        // name defaults to "", so product_name is returned only when name has been set to null.
        return name != null ? name : product_name;
    }

    public List<Map<String, String>> getProduct_options() {
        return product_options;
    }

    public String getShop_name() {
        return store_group_name != null ? store_group_name : shop_name;
    }

    public String getStatus_code() {
        return status_code;
    }

    public String getStatus_title() {
        return status_title;
    }

    public String getStock_title() {
        return stock_title;
    }

    public String getManufacturer_name() {
        return manufacturer_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order_id);
        dest.writeString(quantity);
        dest.writeString(price);
        dest.writeString(real_product_price);
        dest.writeString(current_price);
        dest.writeString(name);
        dest.writeInt(id_order);
        dest.writeInt(product_id);
        dest.writeInt(id_product);
        dest.writeString(product_quantity);
        dest.writeString(product_price);
        dest.writeString(wholesale_price);
        dest.writeString(sku);
        dest.writeString(product_name);
        dest.writeString(type_id);
        dest.writeString(model);
        dest.writeString(product_regular_price);
        dest.writeString(product_type);
        dest.writeString(product_image);
        dest.writeString(thumbnail);
        dest.writeString(shop_name);
        dest.writeString(store_group_name);
        dest.writeString(status_code);
        dest.writeString(status_title);
        dest.writeString(stock_code);
        dest.writeString(stock_title);
        dest.writeString(ean13);
        dest.writeString(ean);
        dest.writeString(upc);
        dest.writeString(manufacturer_name);
        dest.writeList(product_options);
        dest.writeList(product_variation);
        dest.writeMap(prod_options);
    }

}
