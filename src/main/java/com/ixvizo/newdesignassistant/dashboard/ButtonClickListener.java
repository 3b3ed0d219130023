/*
 * Click handler bound to one key; each click forwards that key to DashboardFragment.openOrdersFor.
 */
package com.ixvizo.newdesignassistant.dashboard;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final DashboardFragment fragment;
    final String key;

    ButtonClickListener(DashboardFragment fragment, String key) {
        this.fragment = fragment;
        this.key = key;
    }

    public void onClick(View v) {
        this.fragment.openOrdersFor(this.key);
    }
}
