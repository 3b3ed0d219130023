/*
 * Click listener for the tablet layout's search view that records each click in the debug log, as
 * its phone counterpart does.
 */
package com.ixvizo.newdesignassistant;

import android.util.Log;
import android.view.View;

class TwoPaneSearchClickListener implements View.OnClickListener {
    final TwoPaneActivity activity;

    TwoPaneSearchClickListener(TwoPaneActivity activity) {
        this.activity = activity;
    }

    /**
     * Only logs; this does not change how the search view expands.
     */
    @Override
    public void onClick(View view) {
        Log.d("testtest", "search - onClick");
    }
}
