/*
 * Click handler that shows the host's already built single-choice date dialog and never builds a
 * new one.
 */
package com.ixvizo.newdesignassistant;

import android.view.View;

class DateClickListener implements View.OnClickListener {
    final OnePaneActivity host;
    DateClickListener(OnePaneActivity activity)
    {
        host = activity;
    }

    @Override
    public void onClick(View v) {
        host.singleChoiceDialog.show();
    }
}
