/*
 * Sends a status change for the order held by an OrderStatusManager and, on success, applies the
 * chosen status wherever the order is shown. onPreExecute stores a loading dialog on the manager.
 * doInBackground runs the request with the app's current connection. onPostExecute dismisses the
 * dialog, clears the manager's loading flag and reads the response. The manager's selectedStatus
 * supplies the new code and name; its order model is updated in place and passed to the open
 * details page, the orders list and any active customer page.
 */
package com.ixvizo.newdesignassistant.orders;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.customers.CustomerDetailsActivity;
import com.ixvizo.newdesignassistant.customers.CustomerDetailsFragment;

import org.json.JSONException;

class OrderStatusUpdateTask extends AsyncTask<RequestParams, Void, ConnectionError> {
    final OrderStatusManager owner;

    OrderStatusUpdateTask(OrderStatusManager owner) { this.owner = owner; }

    @Override
    protected ConnectionError doInBackground(RequestParams... params) {
        return sendStatusRequest(params);
    }

    @Override
    protected void onPostExecute(ConnectionError error) {
        applyStatusResult(error);
    }

    @Override
    protected void onPreExecute() {
        owner.progressDialog = new ProgressDialog(owner.context);
        owner.progressDialog.setMessage(owner.context.getResources().getString(R.string.wg_loading));
        owner.progressDialog.show();
    }

    protected ConnectionError sendStatusRequest(RequestParams... params) {
        ApiClient client = new ApiClient();
        client.setActivity(owner.activity);
        client.setConfig(MainApp.getInstance().getCurrentConnection());
        client.updateRequestParams(params[0]);
        client.setShowDialog(true);
        // The whole ConnectionError is returned, so applyStatusResult can check both its error
        // code and its payload.
        return client.execute();
    }

    protected void applyStatusResult(ConnectionError error) {
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }
        owner.loading = false;
        // errorCode 1555578 stops here, after the dialog is closed and the loading flag cleared,
        // with no toast and no change to the order.
        if (error.errorCode == 1555578) {
            return;
        }

        // The order takes the selected status only once the store reports success.
        // selectedStatus must hold "code" and "name".
        String statusCode = owner.selectedStatus.get("code").toString();
        String statusName = owner.selectedStatus.get("name").toString();

        // A payload with neither success nor error leaves the order unchanged and shows no toast.
        if (error.payload != null) {
            try {
                if (error.payload.has("success")) {
                    owner.order.setStatus_code(statusCode);
                    owner.order.setOrd_status(statusName);
                    // The details page is reached through OrderDetailsActivity's static;
                    // onOrderChanged reloads it only when it shows this order.
                    OrderDetailsFragment detailsPage = OrderDetailsActivity.getDetailsFragment();
                    if (detailsPage != null
                            && detailsPage.isFragmentActive()) {
                        detailsPage.onOrderChanged(owner.order);
                    }
                    FragmentManager manager = MainApp.getInstance().getFragmentManager();
                    if (manager != null) {
                        OrdersFragment ordersFragment = (OrdersFragment) manager.findFragmentByTag("ordersFragment");
                        if (ordersFragment != null) {
                            // The orders list and any active customer page receive the same
                            // updated model through addOrder.
                            ordersFragment.addOrder(owner.order);
                        }
                    }
                    CustomerDetailsFragment customerFragment = CustomerDetailsActivity.getFragment();
                    if (customerFragment != null && customerFragment.isFragmentActive()) {
                        customerFragment.addOrder(owner.order);
                    }
                    Toast.makeText(owner.context, owner.context.getResources().getString(R.string.msg_operation_completed), Toast.LENGTH_LONG).show();
                } else if (error.payload.has("error")) {
                    String errorText = error.payload.getString("error");
                    if (!errorText.isEmpty()) {
                        // The store's error text is shown as it is; an empty string shows nothing.
                        Toast.makeText(owner.context, errorText, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A response with no payload gives the generic error toast.
            Toast.makeText(owner.context, owner.context.getResources().getString(R.string.err_operation_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancelling still closes the dialog and clears the manager's loading flag.
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }
        owner.loading = false;
    }
}
