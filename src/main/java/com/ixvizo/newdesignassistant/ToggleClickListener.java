/*
 * Click handler that only calls the host's toggleDrawer and never touches the drawer toggle
 * itself.
 */
package com.ixvizo.newdesignassistant;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final ParentActivity host;
    ToggleClickListener(ParentActivity activity)
    {
        host = activity;
    }

    public void onClick(View view) {
        host.toggleDrawer();
    }
}
