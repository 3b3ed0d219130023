package com.ixvizo.newdesignassistant;

import com.ixvizo.newdesignassistant.util.AdsManager;

import org.a.a.a.bj;
import org.a.a.a.bk;
import org.a.a.a.bl;
import org.a.a.a.bv;
import org.a.a.a.bw;
import org.a.a.a.co;

import java.util.List;

class PresenterCallback implements bj {
    final ParentActivity host;
    PresenterCallback(ParentActivity activity)
    {
        host = activity;
    }

    @Override
    public void a(bl init) {
        String productId = null;
        boolean purchased = false;

        // Checks one-time purchases against the forever product id, then subscriptions against the
        // subscription product id.
        bk inventory = init.a("inapp");
        if (inventory.b) {
            List<co> details = inventory.a();
            for (co detail : details) {
                bv purchase = inventory.a(detail, bw.PURCHASED);
                if (purchase != null) {
                    productId = detail.b;

                    // A match needs the product id and purchase field f to equal a non-null token
                    // computed for that product.
                    if (productId.equals(AdsManager.getAdsDisableForeverProductId())) {
                        AdsManager adsManager = new AdsManager(host.context, host.activity);
                        String token = adsManager.computeToken(productId);

                        if (token != null && purchase.f.equals(token))
                            purchased = true;
                    }
                }
            }
        }

        bk subscriptions = init.a("subs");
        if (subscriptions.b) {
            List<co> details = subscriptions.a();
            for (co detail : details) {
                bv purchase = subscriptions.a(detail, bw.PURCHASED);
                if (purchase != null) {
                    productId = detail.b;

                    if (productId.equals(AdsManager.getAdsDisableProductId())) {
                        AdsManager adsManager = new AdsManager(host.context, host.activity);
                        String token = adsManager.computeToken(productId);

                        if (token != null && purchase.f.equals(token))
                            purchased = true;
                    }
                }
            }
        }

        // Any single match in either list sets purchased, and nothing resets it to false
        // afterwards.
        MainApp.getInstance().setActive(purchased);

        // Data is refreshed only when no matching purchase was found.
        if (!purchased)
            host.refreshData();
    }
}
