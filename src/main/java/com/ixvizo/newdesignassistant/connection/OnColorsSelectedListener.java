/*
 * Callback through which a host activity receives the chosen status-color JSON.
 */
package com.ixvizo.newdesignassistant.connection;

public interface OnColorsSelectedListener {
    void onColorsSelected(String colors);
}
