package com.ixvizo.newdesignassistant;

import android.util.Log;
import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final TwoPaneActivity activity;

    SearchClickListener(TwoPaneActivity activity) {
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
