/*
 * Lets Android rebuild single OrderModel objects and arrays of them from a Parcel.
 */
package com.ixvizo.newdesignassistant.orders;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for OrderModel. Reading is left to the OrderModel(Parcel) constructor.
 */
final class OrderModelCreator implements Parcelable.Creator<OrderModel> {

    @Override
    public OrderModel createFromParcel(Parcel source) {
        return new OrderModel(source);
    }

    @Override
    public OrderModel[] newArray(int size) {
        // Returns an array of nulls of the given size for the Parcel to fill.
        return new OrderModel[size];
    }
}
