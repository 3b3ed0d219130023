/*
 * When Checkout reports billing ready, consumes the purchase identified by the stored string and
 * passes the outcome to the caller's RequestListener; nothing is sent before onReady is called.
 */
package com.ixvizo.newdesignassistant.preferences;

import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.RequestListener;

class PurchaseRequestListener extends Checkout.ListenerAdapter {
  final InAppProductsFragment fragment;

  final String sku;

  final RequestListener callback;

  PurchaseRequestListener(final InAppProductsFragment fragment, final String sku,
                          final RequestListener callback) {
    this.fragment = fragment;
    this.sku = sku;
    this.callback = callback;
  }

  @Override
  public void onReady(final BillingRequests helper) {
    helper.consume(sku, callback);
  }

}
