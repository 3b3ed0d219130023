/*
 * Receives the dismissal of a tracking row's popup menu and does nothing when it closes.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.widget.PopupMenu;

class PopupDismissListener implements PopupMenu.OnDismissListener {
    final TrackingFragment fragment;
    PopupDismissListener(TrackingFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onDismiss(PopupMenu menu) {

    }
}
