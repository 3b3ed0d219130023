/*
 * Once billing is ready, starts buying the given SKU with a payload computed from the SKU id, the
 * same token that PurchaseFinishedListener later compares with the purchase payload. If no token
 * can be computed, a toast is shown and no purchase starts.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.widget.Toast;

import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Sku;

class PurchaseFlowListener extends Checkout.ListenerAdapter {
  final InAppProductsFragment fragment;

  final Sku sku;

  PurchaseFlowListener(final InAppProductsFragment fragment, final Sku sku) {
    this.fragment = fragment;
    this.sku = sku;
  }

  @Override
  public void onReady(final BillingRequests helper) {
    final String skuId = fragment.inAppPurchaseHelper.computeToken(sku.id);
    if (null == skuId) {
      Toast.makeText(fragment.context, fragment.context.getResources().getString(com.Arastta.MobileAssistant.R.string.error_client_id_mismatch), Toast.LENGTH_LONG).show();
    } else {
      helper.purchase(sku, skuId, fragment.checkout.getPurchaseFlow());
    }
  }

}
