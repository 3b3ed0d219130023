package com.ixvizo.newdesignassistant.connection;

/**
 * Single-method callback that receives the status codes chosen in StatusFilterDialog.
 */
public interface ResultCallback {
    void onResult(String statusCodes);
}
