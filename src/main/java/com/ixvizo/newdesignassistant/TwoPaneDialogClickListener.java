/*
 * Click handler that shows the host's prebuilt dialog, so that dialog must exist before the first
 * click.
 */
package com.ixvizo.newdesignassistant;

import android.view.View;

class TwoPaneDialogClickListener implements View.OnClickListener {
    final TwoPaneActivity host;
    TwoPaneDialogClickListener(TwoPaneActivity activity)
    {
        host = activity;
    }

    @Override
    public void onClick(View v) {
        host.dialog.show();
    }
}
