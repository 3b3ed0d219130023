/*
 * A base billing request listener that turns an error code into a long toast. Subclasses supply
 * onSuccess and may intercept codes before delegating here. Codes 0 and 3 through 8 each map to a
 * message.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.widget.Toast;

import org.solovyev.android.checkout.RequestListener;

abstract class PurchaseErrorHandler<R> implements RequestListener<R> {

  final InAppProductsFragment fragment;

  PurchaseErrorHandler(final InAppProductsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onError(final int errorCode, final Exception ex) {
    // Starting from "" lets the length check below skip any unmapped code without a separate
    // default branch, so such codes show no toast.
    String errorMessage = "";
    switch (errorCode) {
      case 3:
        errorMessage = fragment.context.getResources().getString(com.Arastta.MobileAssistant.R.string.billing_not_supported);
        break;
      case 4:
        errorMessage = "Error 32503: Requested item is not available for purchase";
        break;
      case 5:
        errorMessage = fragment.context.getResources().getString(com.Arastta.MobileAssistant.R.string.error_invalid_arguments);
        break;
      case 6:
        errorMessage = fragment.context.getResources().getString(com.Arastta.MobileAssistant.R.string.error_during_api_action);
        break;
      case 7:
        errorMessage = "Error 32491: Failure to purchase since item is already owned";
        break;
      case 8:
        errorMessage = "Error 32501: Failure to consume since item is not owned";
        break;
      case 0:
        // On this error path, code 0 shows the success string rather than an error.
        errorMessage = fragment.context.getResources().getString(com.Arastta.MobileAssistant.R.string.str_successfully_purchased);
        break;
    }
    if (errorMessage.length() > 0) {
      Toast.makeText(fragment.context, errorMessage, Toast.LENGTH_LONG).show();
    }
  }

}
