/*
 * Completes a purchase. On success it checks that the purchase payload equals the token computed
 * from the purchased SKU, and only then records an analytics event and turns ads off; on a
 * mismatch it shows an error toast. Turning ads off stores a preference flag, marks the app active
 * and reloads the inventory, so the product list shows the new purchase state.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.ixvizo.newdesignassistant.MainApp;

import org.solovyev.android.checkout.Purchase;

class PurchaseFinishedListener extends PurchaseErrorHandler<Purchase> {
    final InAppProductsFragment fragment2;

    PurchaseFinishedListener(final InAppProductsFragment fragment) {
        super(fragment);
        fragment2 = fragment;
    }

    @Override
    public void onSuccess(final Purchase purchase) {
        final String payload = purchase.payload;
        String skuId = fragment2.inAppPurchaseHelper.computeToken(purchase.sku);
        // A null computed token or a different payload both count as a mismatch; the payload
        // itself must be non-null, because equals is called on it.
        if (skuId != null && payload.equals(skuId)) {
            try {
                MainApp.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("In-App Products")
                        .setAction("Disable Ads purchased").build());
            } catch (Exception e) {
            }
            disableAds();
        } else {
            Toast.makeText(fragment2.context, fragment2.context.getResources().getString(com.Arastta.MobileAssistant.R.string.error_client_id_mismatch), Toast.LENGTH_LONG).show();
        }
    }

    private void disableAds() {
        Toast.makeText(fragment2.context, fragment2.context.getResources().getString(com.Arastta.MobileAssistant.R.string.msg_thank_you_for_purchase), Toast.LENGTH_SHORT).show();
        fragment2.prefController.putBoolean("disabled_ads", true);
        MainApp.getInstance().setActive(true);
        fragment2.inventory.load().whenLoaded(new InventoryLoadedListener(fragment2));
    }

    @Override
    public void onError(final int errorCode, final Exception ex) {
        // Code 7 is treated like a success and skips the payload check; every other code gets the
        // base class toast.
        if (errorCode == 7) {
            disableAds();
        } else {
            super.onError(errorCode, ex);
        }
    }

}
