/*
 * Long-click handler that does nothing and returns false, so the long click is left unconsumed.
 */
package com.ixvizo.newdesignassistant;

import android.view.View;

class ConnectionLongClickListener implements View.OnLongClickListener {
    final ParentActivity host;
    ConnectionLongClickListener(ParentActivity activity)
    {
        host = activity;
    }

    public boolean onLongClick(View v) {
        return false;
    }
}
