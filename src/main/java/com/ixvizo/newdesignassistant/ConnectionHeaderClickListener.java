/*
 * Click handler that first toggles the host's drawer toggle and then calls the host's own
 * toggleDrawer.
 */
package com.ixvizo.newdesignassistant;

import android.view.View;

class ConnectionHeaderClickListener implements View.OnClickListener {
    final ParentActivity host;
    ConnectionHeaderClickListener(ParentActivity activity)
    {
        host = activity;
    }

    @Override
    public void onClick(View v) {
        host.drawerToggle.toggle();
        host.toggleDrawer();
    }
}
