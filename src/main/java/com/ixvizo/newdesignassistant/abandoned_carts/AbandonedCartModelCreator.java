/*
 * Rebuilds AbandonedCartModel objects from a Parcel for Android's Parcelable mechanism by calling
 * the model's Parcel constructor. The typed createModel and createArray methods back the untyped
 * interface methods.
 */
package com.ixvizo.newdesignassistant.abandoned_carts;

import android.os.Parcel;
import android.os.Parcelable;

final class AbandonedCartModelCreator implements Parcelable.Creator {
    
    AbandonedCartModelCreator() {}
    
    public Object createFromParcel(Parcel source) {
        return createModel(source);
    }

    public Object[] newArray(int size) {
        return createArray(size);
    }

    public AbandonedCartModel createModel(Parcel source) {
        return new AbandonedCartModel(source);
    }
    
    public AbandonedCartModel[] createArray(int size) {
        return new AbandonedCartModel[size];
    }
}
