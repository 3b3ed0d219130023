/*
 * Holds one customer's fields as strings and carries them between screens as a Parcelable, which
 * is how the details activity receives its "customer" extra.
 */
package com.ixvizo.newdesignassistant.customers;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvizo.newdesignassistant.util.AppUtils;

public class CustomerModel implements Parcelable
{
    /**
     * Android reads this static field to rebuild the object from a Parcel.
     */
    public static final Creator<CustomerModel> CREATOR = new CustomerParcelCreator();

    String id_customer = null;
    String entity_id = null;
    String email = null;
    String date_add = null;
    /**
     * The names default to empty strings, so getName on a model built from an id alone returns a
     * single space.
     */
    String firstname = "";
    String lastname = "";
    String total_orders = null;

    /**
     * Sets only the id. The other fields keep their defaults.
     */
    public CustomerModel(int customerId)
    {
        this.id_customer = String.valueOf(customerId);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field has to go in at
     * the same place in both methods.
     */
    protected CustomerModel(Parcel in) {
        id_customer = in.readString();
        entity_id = in.readString();
        email = in.readString();
        date_add = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        total_orders = in.readString();
    }

    public String getId_customer() {
        return id_customer;
    }

    public int getCustomerId() {
        return AppUtils.parseInt(id_customer);
    }

    public String getEmail() {
        return email;
    }

    public String getDate_add() {
        return date_add;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getTotal_orders() {
        return total_orders;
    }

    public String getName()
    {
        // For example, "Ann" and "Lee" give "Ann Lee". The space is added even when one part is
        // empty.
        return firstname + " " + lastname;
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id_customer);
        dest.writeString(entity_id);
        dest.writeString(email);
        dest.writeString(date_add);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(total_orders);
    }
}
