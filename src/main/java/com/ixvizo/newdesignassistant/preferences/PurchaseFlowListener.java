package com.ixvizo.newdesignassistant.preferences;

import android.widget.Toast;

import org.a.a.a.aa;
import org.a.a.a.an;
import org.a.a.a.co;

class PurchaseFlowListener extends an {
  final InAppProductsFragment fragment;

  final co sku;

  PurchaseFlowListener(final InAppProductsFragment fragment, final co sku) {
    this.fragment = fragment;
    this.sku = sku;
  }

  @Override
  public void a(final aa helper) {
    // Without a stored payload for this SKU, a mismatch toast is shown and no purchase is started.
    final String skuId = fragment.inAppPurchaseHelper.getPayload(sku.b);
    if (null == skuId) {
      Toast.makeText(fragment.context, fragment.context.getResources().getString(com.Arastta.MobileAssistant.R.string.error_client_id_mismatch), Toast.LENGTH_LONG).show();
    } else {
      helper.a(sku, skuId, fragment.checkout.c());
    }
  }

}
