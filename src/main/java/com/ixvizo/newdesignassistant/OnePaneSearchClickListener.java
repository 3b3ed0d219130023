/*
 * Click listener for the phone activity's search view. Each click writes one debug log line under
 * the same tag the other search listeners use.
 */
package com.ixvizo.newdesignassistant;

import android.util.Log;
import android.view.View;

/**
 * Only logs the tap; the search view itself is left unchanged.
 */
class OnePaneSearchClickListener implements View.OnClickListener {
    final OnePaneActivity host;
    OnePaneSearchClickListener(OnePaneActivity activity)
    {
        host = activity;
    }

    @Override
    public void onClick(View v) {
        Log.d("testtest", "search - onClick");
    }
}
