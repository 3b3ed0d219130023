/*
 * Supplies the two route strings as static helpers, with nothing built or cached.
 */
package com.ixvizo.newdesignassistant.connection;

import com.ixvizo.newdesignassistant.MainApp;

/**
 * Routes on the store's own site, appended to the normalized store URL by the help button.
 */
class OpenCartRequest {

    static String mobileAssistantConnectedBridge(String appVersionName) {
        // The version is appended unencoded, so version 2.1 gives
        // mobile-bridge.php?mob=1&app_ver=2.1.
        return "mobile-bridge.php?mob=1&app_ver=" + appVersionName;
    }

    static String mobileAssistantConnector() {
        return MainApp.connectorRoute;
    }
}
