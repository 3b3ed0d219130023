/*
 * Recreates CustomerModel objects from a Parcel through CustomerModel's Parcel constructor and
 * allocates CustomerModel arrays, with both Creator methods delegating to typed helpers.
 */
package com.ixvizo.newdesignassistant.customers;

import android.os.Parcel;
import android.os.Parcelable;

final class CustomerParcelCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public CustomerModel readFromParcel(Parcel parcel){
        return new CustomerModel(parcel);
    }

    public CustomerModel[] createArray(int size){
        return new CustomerModel[size];
    }
}
