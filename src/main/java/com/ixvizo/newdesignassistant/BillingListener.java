package com.ixvizo.newdesignassistant;

import com.ixvizo.newdesignassistant.util.AdsManager;

import org.a.a.a.ac;
import org.a.a.a.f;
import org.a.a.a.o;

class BillingListener extends o {
    final MainApp host;
    BillingListener(MainApp app)
    {
        host = app;
    }

    @Override
    public String a() {
        // Supplies the license public key from AdsManager.
        return AdsManager.getLicensePublicKey();
    }

    @Override
    public ac b() {
        return f.g();
    }
}
