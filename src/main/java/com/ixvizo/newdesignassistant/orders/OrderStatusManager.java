/*
 * Drives the status change for one order. checkStatuses either opens the dialog from statuses
 * stored in StoreStatusDao, when the last load was recorded today, or runs LoadStatusesTask, whose
 * result onStatusesLoaded stores before opening the dialog. Apply goes through
 * ApplyStatusClickListener to changeStatus, which sends set_order_action through
 * OrderStatusUpdateTask, and Refresh reloads the list. loading is set when a check starts and
 * cleared when the dialog opens, an error is shown or the load is cancelled.
 */
package com.ixvizo.newdesignassistant.orders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.database.StoreStatusDao;
import com.ixvizo.newdesignassistant.util.CommonSettings;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;
import com.ixvizo.newdesignassistant.widgets.NamedValue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusManager {
    Activity activity;
    Context context;
    OrderModel order;
    /**
     * Set by ApplyStatusClickListener right before changeStatus, and null until the first apply.
     */
    ContentValues selectedStatus;
    AlertDialog statusDialog;
    ProgressDialog progressDialog;
    /**
     * Guards against starting a second load while one is in flight or the dialog is being built.
     */
    boolean loading;
    int counter = 0;

    public OrderStatusManager(Context context, Activity activity, OrderModel order)
    {
        this.context = context;
        this.activity = activity;
        this.order = order;
    }

    public void checkStatuses() {

        // An early return while a load is running or the dialog is visible keeps repeated taps
        // from stacking requests or dialogs.
        if (loading || (statusDialog != null && statusDialog.isShowing())) {
            return;
        }

        loading = true;

        // The key is per connection id. It is written by LoadStatusesTask.onPostExecute and
        // removed by RefreshStatusClickListener.
        boolean isDownloadedToday = CommonSettings.getInstance().
                isSavedDateToday("last_statuses_check_" + MainApp.getInstance().getCurrentConnection().id);

        if (isDownloadedToday) {
            showStatusDialog();
        } else {
            LoadStatusesTask task = new LoadStatusesTask(this);
            task.execute();
        }

    }

    final void onStatusesLoaded(JSONArray jsonStatuses)
    {
        // A null or empty array is treated as failure, and the stored statuses stay untouched.
        if (jsonStatuses != null && jsonStatuses.length() > 0) {
            List<ContentValues> values = new ArrayList<ContentValues>();
            for (int j = 0; j < jsonStatuses.length(); j++) {
                try {
                    JSONObject jsonObject = jsonStatuses.getJSONObject(j);
                    ContentValues statusValues = new ContentValues();
                    statusValues.put("conn_id", MainApp.getInstance().getCurrentConnection().id);
                    statusValues.put("code", jsonObject.getString("st_id"));
                    statusValues.put("name", jsonObject.getString("st_name"));
                    values.add(statusValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            StoreStatusDao dao = new StoreStatusDao(context);
            // Deleting first means the connection's list is replaced rather than appended to.
            dao.deleteStoreStatuses(MainApp.getInstance().getCurrentConnection().id);
            dao.insertStoreStatuses(values);

            showStatusDialog();
        } else {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            loading = false;
            // Same error and cleanup as the empty-store case in showStatusDialog.
            new ErrorNotifier(context, activity).showError(1555565);
        }
    }

    private void showStatusDialog()
    {
        StoreStatusDao dao = new StoreStatusDao(context);
        List<ContentValues> statuses = dao.getStoreStatuses(MainApp.getInstance().getCurrentConnection().id);

        // This is reached when the store has no rows for the connection, for example when the date
        // key says today but nothing was ever saved.
        if (statuses == null || statuses.size() <= 0) {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            loading = false;
            new ErrorNotifier(context, activity).showError(1555565);
            return;
        }


        // It stays -1 if no code matches the order's status, and with duplicate codes the last
        // match wins. For example, codes "1","5","5" and order code "5" give 2.
        int selectedIndex = -1;
        NamedValue[] items = new NamedValue[statuses.size()];
        String[] itemsArr = new String[statuses.size()];

        for (int i = 0; i < statuses.size(); i++) {
            ContentValues values = statuses.get(i);
            itemsArr[i] = values.get("name").toString();
            items[i] = new NamedValue(values.get("name").toString(), values.get("code").toString());
            if (order.getStatus_code() != null) {
                selectedIndex = order.getStatus_code().equals(values.get("code").toString()) ? i : selectedIndex;
            }
        }

        // The Refresh path runs LoadStatusesTask while the dialog is open, so this closes the old
        // dialog before the new one is built.
        if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.cancel();
        }

        LayoutInflater adbInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getResources().getString(R.string.change_status));
        // This second call replaces the title set just above.
        dialog.setTitle(R.string.str_orders_statuses);
        // A null listener still creates the button. The real listener is attached after show(),
        // because getButton only returns the button once the dialog is shown.
        dialog.setNeutralButton("Refresh", null);

        Spinner spinner;
        CheckBox notifyCustomer;
        EditText comment;
        View eventLayout;
        try {
            eventLayout = adbInflater.inflate(R.layout.order_change_status_w_comment_dialog, (ViewGroup) activity.findViewById(R.id.loginLayout));
            spinner = (Spinner) eventLayout.findViewById(R.id.spinner_order_statuses);
            notifyCustomer = (CheckBox) eventLayout.findViewById(R.id.change_status_notify_customer);
            comment = (EditText) eventLayout.findViewById(R.id.change_status_comment);
        } catch (InflateException e) {
            eventLayout = new View(context);
            spinner = new Spinner(context);
            notifyCustomer = new CheckBox(context);
            comment = new EditText(activity);
        }

        notifyCustomer.setVisibility(View.VISIBLE);
        spinner.setAdapter(new ColorItemAdapter(this, context, R.layout.my_simple_spinner_item, items));
        spinner.setSelection(selectedIndex);

        dialog.setView(eventLayout);
        // statuses is passed in the same order as items, so one spinner position indexes both
        // lists.
        dialog.setPositiveButton(context.getResources().getString(R.string.btn_apply), new ApplyStatusClickListener(this, spinner, statuses, notifyCustomer, comment));
        statusDialog = dialog.create();
        statusDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        statusDialog.setCanceledOnTouchOutside(true);
        // The progress dialog is dismissed only once the status dialog is ready to show.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        loading = false;
        statusDialog.show();
        //do not close upon click on refresh button
        statusDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new RefreshStatusClickListener(this));
    }

    final void changeStatus(int notifyCustomer, String comment)
    {
        try {
            // UTF-8 is always supported, so the catch keeps the raw text only in theory.
            comment = URLEncoder.encode(comment, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Throws if selectedStatus is still null, so this is only called after
        // ApplyStatusClickListener has set it.
        String statusCode = selectedStatus.get("code").toString();
        RequestParams request = new RequestParams();
        request.setParam("call_function", "set_order_action");
        request.setParam("order_id", order.getId_order());
        request.setParam("new_status", statusCode);
        request.setParam("action", "change_status");
        // The value is 1 when the checkbox was ticked and 0 otherwise.
        request.setParam("notify_customer", String.valueOf(notifyCustomer));
        request.setParam("change_order_status_comment", comment);
        new OrderStatusUpdateTask(this).execute(request);
    }
}
