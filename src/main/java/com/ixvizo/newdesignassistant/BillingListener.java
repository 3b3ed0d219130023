/*
 * Billing configuration for the Checkout library. It supplies the license public key held by
 * AdsManager, and each getCache call returns a new cache from Billing.newCache.
 */
package com.ixvizo.newdesignassistant;

import com.ixvizo.newdesignassistant.util.AdsManager;

import org.solovyev.android.checkout.Cache;
import org.solovyev.android.checkout.Billing;

class BillingListener extends Billing.DefaultConfiguration {
    final MainApp host;
    BillingListener(MainApp app)
    {
        host = app;
    }

    @Override
    public String getPublicKey() {
        return AdsManager.getLicensePublicKey();
    }

    @Override
    public Cache getCache() {
        return Billing.newCache();
    }
}
