package com.ixvizo.newdesignassistant.preferences;

import org.a.a.a.aa;
import org.a.a.a.an;
import org.a.a.a.ch;

class PurchaseRequestListener extends an {
  final InAppProductsFragment fragment;

  final String sku;

  final ch callback;

  PurchaseRequestListener(final InAppProductsFragment fragment, final String sku,
                          final ch callback) {
    this.fragment = fragment;
    this.sku = sku;
    this.callback = callback;
  }

  @Override
  public void a(final aa helper) {
    // Forwards the SKU and callback to the helper once the helper is provided.
    helper.c(sku, callback);
  }

}
