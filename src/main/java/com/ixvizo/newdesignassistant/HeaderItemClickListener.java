/*
 * Click handler that first toggles the host's drawer toggle and then calls the host's own
 * toggleDrawer.
 */
package com.ixvizo.newdesignassistant;

import android.view.View;

class HeaderItemClickListener implements View.OnClickListener {
    final ParentActivity host;
    HeaderItemClickListener(ParentActivity activity)
    {
        host = activity;
    }

    @Override
    public void onClick(View v) {
        host.drawerToggle.toggle();
        host.toggleDrawer();
    }
}
