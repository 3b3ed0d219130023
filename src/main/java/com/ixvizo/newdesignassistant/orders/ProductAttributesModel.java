package com.ixvizo.newdesignassistant.orders;

/**
 * One entry of a product's "product_variation" list, as the store sends it.
 */
public class ProductAttributesModel {
    String attribute;
    String value;
}
