// Stand-in for ProviderInstaller (play-services-basement), whose served versions need AndroidX and so cannot sit
// beside the support library: installs nothing, so the platform's own TLS provider is used as is.
package com.google.android.gms.security;

import android.content.Context;

public final class ProviderInstaller {

    private ProviderInstaller() {
    }

    /**
     * Declares and throws no exceptions, unlike the Play services method, which can throw its two
     * Play services availability exceptions.
     */
    public static void installIfNeeded(Context context) {
    }
}
