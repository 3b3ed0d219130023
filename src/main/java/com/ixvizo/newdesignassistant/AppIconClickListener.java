/*
 * Click handler for the app icon view: it asks the tablet activity for its drawer popup menu,
 * anchored to the tapped view, and shows that menu at once.
 */
package com.ixvizo.newdesignassistant;

import android.view.View;

/**
 * Opens the tablet drawer's add / edit / delete store menu on the app icon.
 */
class AppIconClickListener implements View.OnClickListener {
    final TwoPaneActivity host;

    AppIconClickListener(TwoPaneActivity activity) {
        host = activity;
    }

    @Override
    public void onClick(View v) {
        host.showDrawerMenu(v).show();
    }
}
