/*
 * Hostname verifier that adds no rule of its own and defers each check to the default verifier.
 */
package com.ixvizo.newdesignassistant.connection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Returns whatever HttpsURLConnection's default hostname verifier decides for this host and
 * session.
 */
class PlatformHostnameVerifier extends Object implements HostnameVerifier {
    PlatformHostnameVerifier(ApiClient apiClient) {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // The default is looked up on every call, so one installed later through
        // setDefaultHostnameVerifier is picked up.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
