/*
 * Trust manager that wraps the platform's default X509 checks. The wrapped manager is looked up
 * once, when the object is built, and kept for its lifetime; each method then forwards to it. When
 * that lookup finds nothing, every certificate check throws and the list of accepted issuers is
 * empty, so no chain passes.
 */
package com.ixvizo.newdesignassistant.connection;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Every check is passed to the platform's default X509 trust manager. If none was found, each
 * client and server check throws CertificateException and no issuers are accepted.
 */
class PlatformTrustManager implements X509TrustManager {
    // certificate checks are handed to the platform's default trust manager
    private final X509TrustManager platformManager;

    PlatformTrustManager(ApiClient apiClient) {
        // Found once here, so each check reuses the same manager instead of building the factory
        // again.
        platformManager = findPlatformManager();
    }

    /**
     * Returns the first X509TrustManager from the default factory built on the system key store,
     * or null on error or when none exists.
     */
    private static X509TrustManager findPlatformManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the platform's default set of trusted CAs.
            factory.init((KeyStore) null);
            // The first X509 manager is taken and managers of other kinds are skipped.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // The error is only printed; the null that follows makes every later check throw.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (platformManager == null) {
            throw new CertificateException("No default trust manager");
        }
        platformManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (platformManager == null) {
            throw new CertificateException("No default trust manager");
        }
        platformManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns an empty array rather than null, so callers that loop over the issuers still
        // work.
        return platformManager != null ? platformManager.getAcceptedIssuers() : new X509Certificate[0];
    }
}
