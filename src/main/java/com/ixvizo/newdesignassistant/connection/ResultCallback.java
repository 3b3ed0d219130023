package com.ixvizo.newdesignassistant.connection;

/**
 * Single-method callback that receives an action string.
 */
public interface ResultCallback {
    void onResult(String action);
}
