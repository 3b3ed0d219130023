/*
 * Attribute and value pair with package-visible fields; serialization writes both strings.
 */
package com.ixvizo.newdesignassistant.orders;

import java.io.Serializable;

/**
 * One entry of a product's "product_variation" list, as the store sends it. Serializable, so a
 * ProductModel can write the list into a Parcel.
 */
public class ProductAttributesModel implements Serializable {
    String attribute;
    String value;
}
