package com.ixvizo.newdesignassistant.preferences;

import java.util.Comparator;

import com.ixvizo.newdesignassistant.sku.SkuItem;

/**
 * This is a raw Comparator, so every element must be a SkuItem. Order follows item.title's compareTo.
 */
class ProductComparator implements Comparator {
    final InAppProductsFragment fragment;

    ProductComparator(final InAppProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(Object aObject, Object bObject) {
        return compareBySku((SkuItem)aObject, (SkuItem)bObject);
    }

    public int compareBySku(SkuItem a, SkuItem b) {
        return (a.item.title.compareTo(b.item.title));
    }

}
