/*
 * Parcelable.Creator that rebuilds a ProductModel from a Parcel through its Parcel constructor and
 * allocates ProductModel arrays of the requested size. Both framework methods delegate to public
 * helpers.
 */
package com.ixvizo.newdesignassistant.products;

import android.os.Parcel;
import android.os.Parcelable;

final class ProductModelCreator implements Parcelable.Creator<ProductModel> {

    @Override
    public ProductModel createFromParcel(Parcel source) {
        return createProduct(source);
    }

    @Override
    public ProductModel[] newArray(int size) {
        return createArray(size);
    }

    public ProductModel createProduct(Parcel source) {
        return new ProductModel(source);
    }

    public ProductModel[] createArray(int size) {
        return new ProductModel[size];
    }
}
