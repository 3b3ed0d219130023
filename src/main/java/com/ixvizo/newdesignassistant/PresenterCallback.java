/*
 * Inventory listener that decides whether a purchase switches off ads. It scans purchased one-time
 * products and subscriptions. A purchase counts only if its product id is the one AdsManager names
 * for that kind and its payload equals the token AdsManager computes for that id. The result is
 * stored with MainApp.setActive, and the host's data is refreshed only when no such purchase is
 * found.
 */
package com.ixvizo.newdesignassistant;

import com.ixvizo.newdesignassistant.util.AdsManager;

import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Sku;

import java.util.List;

class PresenterCallback implements Inventory.Listener {
    final ParentActivity host;
    PresenterCallback(ParentActivity activity)
    {
        host = activity;
    }

    @Override
    public void onLoaded(Inventory.Products init) {
        String productId = null;
        boolean purchased = false;

        Inventory.Product inventory = init.get("inapp");
        if (inventory.supported) {
            List<Sku> details = inventory.getSkus();
            for (Sku detail : details) {
                // Only purchases in PURCHASED state come back; any other SKU gives null and is
                // skipped.
                Purchase purchase = inventory.getPurchaseInState(detail, Purchase.State.PURCHASED);
                if (purchase != null) {
                    productId = detail.id;

                    // A match needs the product id and purchase payload to equal a non-null token
                    // computed for that product.
                    if (productId.equals(AdsManager.getAdsDisableForeverProductId())) {
                        AdsManager adsManager = new AdsManager(host.context, host.activity);
                        String token = adsManager.computeToken(productId);

                        if (token != null && purchase.payload.equals(token))
                            purchased = true;
                    }
                }
            }
        }

        // Subscriptions are checked the same way against the ads-disable product id, so either
        // kind of purchase can set purchased.
        Inventory.Product subscriptions = init.get("subs");
        if (subscriptions.supported) {
            List<Sku> details = subscriptions.getSkus();
            for (Sku detail : details) {
                Purchase purchase = subscriptions.getPurchaseInState(detail, Purchase.State.PURCHASED);
                if (purchase != null) {
                    productId = detail.id;

                    if (productId.equals(AdsManager.getAdsDisableProductId())) {
                        AdsManager adsManager = new AdsManager(host.context, host.activity);
                        String token = adsManager.computeToken(productId);

                        if (token != null && purchase.payload.equals(token))
                            purchased = true;
                    }
                }
            }
        }

        // This is set on every load, so a load that finds no valid purchase turns the active state
        // off again.
        MainApp.getInstance().setActive(purchased);

        if (!purchased)
            host.refreshData();
    }
}
