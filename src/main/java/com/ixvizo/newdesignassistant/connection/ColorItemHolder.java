/*
 * Caches a list row's label view so ColorStatusAdapter can reuse inflated rows.
 */
package com.ixvizo.newdesignassistant.connection;

import android.widget.TextView;

/**
 * View item holder.
 */
class ColorItemHolder {
    TextView label;

    final ColorStatusAdapter adapter;

    ColorItemHolder(ColorStatusAdapter a) {
        adapter = a;
    }
}
