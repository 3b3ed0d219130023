/*
 * A dialog that lists a connection's order statuses with checkboxes and turns the selection into a
 * pipe-separated code string. Statuses come from the StoreStatusDao cache when this connection was
 * already checked today and no reload is forced; otherwise a StatusLoadTask is started with this
 * fragment. saveStatuses caches a JSON array of st_id/st_name objects before showing it, while
 * parseStatuses shows one directly. The initial ticks come from widget prefs, the search query or
 * the connection's push statuses, and checkAllState overrides them once the check-all box has been
 * used.
 */
package com.ixvizo.newdesignassistant.connection;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.database.StoreStatusDao;
import com.ixvizo.newdesignassistant.orders.StatusListAdapter;
import com.ixvizo.newdesignassistant.orders.StatusModel;
import com.ixvizo.newdesignassistant.util.CommonSettings;
import com.ixvizo.newdesignassistant.util.AppUtils;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;
import com.ixvizo.newdesignassistant.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusFilterDialog extends DialogFragment {
    Context context;
    public ConnectionSettings config;
    View dialogView;
    /**
     * Set by callers to bypass today's cached statuses.
     */
    public boolean forceReload = false;
    public boolean targetFragmentMode = false;
    StatusListAdapter adapter;
    public int widgetId = 0;
    CheckBox checkAll;
    /**
     * 0 means follow the saved selection, 1 means all ticked and -1 means none ticked.
     */
    int checkAllState = 0;
    /**
     * Counts the ticked rows after each showStatuses.
     */
    int selectedCount = 0;
    ProgressDialog progressDialog;

    StatusLoadTask loadTask;
    Activity activity;

    public StatusFilterDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity serves as context. It is set here, before onCreateDialog reads it.
        context = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = View.inflate(getActivity(), R.layout.push_orders_statuses, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        // check all
        View view = View.inflate(getActivity(), R.layout.list_custom_title, null);
        checkAll = (CheckBox) view.findViewById(R.id.check_all);
        checkAll.setOnClickListener(new CheckAllListener(this));
        builder.setCustomTitle(view);

        builder.setCancelable(true);
        builder.setPositiveButton(context.getResources().getString(R.string.btn_apply), null);
        builder.setNeutralButton(context.getResources().getString(R.string.action_refresh), null);

        AlertDialog dialog = builder.create();
        dialog.show();
        // override btnClick after showing dialog, so it doesn't close automatically
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new StatusFilterApplyClickListener(this, dialog));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new StatusRefreshClickListener(this));

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // dismissAllowingStateLoss lets the dismissal go through even after the fragment's state
        // has been saved.
        this.dismissAllowingStateLoss();
    }

    /**
     * Joins the ticked codes with |, returning "-1" when every row is ticked (including an empty
     * list) and "" when there is no adapter. Example: codes 1, 2 and 3 with 1 and 3 ticked give
     * "1|3"; all three ticked give "-1". It also clears the app title.
     */
    final String buildSelectedCodes() {
        String result = "";

        if (adapter != null) {
            StatusModel stModel;
            int checkedCount = 0;
            int statusCount = adapter.getCount();
            for (int i = 0; i < statusCount; i++) {
                stModel = adapter.getItem(i);
                if (stModel.isSelected()) {
                    checkedCount += 1;
                    result += stModel.getCode() + "|";
                }
            }
            if (checkedCount == statusCount) {
                result = "-1";
            } else {
                if (result.length() > 0) {
                    result = result.substring(0, result.length() - 1);
                }
            }
        }
        MainApp.getInstance().setTitle(null);

        return result;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadStatuses();
    }

    public void loadStatuses() {
        if (config == null) {
            new ErrorNotifier(context, activity).showError(1555561);
            return;
        }
        // The cache is used only for a saved connection (id > 0), when no reload is forced and the
        // connection's last status check date is today.
        if (config.id > 0 && !forceReload && CommonSettings.getInstance().isSavedDateToday("last_statuses_check_" + config.id)) {
            loadStatusesFromDb();
        } else {
            loadTask = new StatusLoadTask(this);
            loadTask.execute();
        }
    }

    /**
     * Entries missing st_id or st_name are skipped. The connection's cached rows are always
     * deleted, then replaced with the rest, and the list is reloaded from the database.
     */
    void saveStatuses(JSONArray jsonArray) {
        List<ContentValues> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonobject = jsonArray.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("conn_id", config.id);
                cv.put("code", jsonobject.getString("st_id"));
                cv.put("name", jsonobject.getString("st_name"));

                list.add(cv);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        StoreStatusDao dao = new StoreStatusDao(context);
        dao.deleteStoreStatuses(config.id);
        dao.insertStoreStatuses(list);

        loadStatusesFromDb();
    }

    /**
     * Closes any progress dialog still showing before reading the cached rows.
     */
    private void loadStatusesFromDb() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        StoreStatusDao dao = new StoreStatusDao(context);
        List<ContentValues> list = dao.getStoreStatuses(config.id);

        showStatuses(list);
    }

    /**
     * Parses like saveStatuses but shows the rows without caching them or tagging them with
     * conn_id.
     */
    final void parseStatuses(JSONArray jsonArray) {
        List<ContentValues> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonobject = jsonArray.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("code", jsonobject.getString("st_id"));
                cv.put("name", jsonobject.getString("st_name"));

                list.add(cv);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        showStatuses(list);
    }

    private void showStatuses(List<ContentValues> list) {
        // A null or empty list shows error 1555565 and leaves the current list as it is.
        if (list == null || list.isEmpty()) {
            new ErrorNotifier(context, activity).showError(1555565);
            return;
        }

        ArrayList<StatusModel> modelList = new ArrayList<>();
        ContentValues cv;

        String ordersStatuses;
        // The saved selection comes from widget prefs when a widget id is set (there "-1" means
        // all), from the search query in target fragment mode, and from config.pushStatuses
        // otherwise.
        if (widgetId > 0) {
            // With a widget, the selection is read from that widget's own prefs file, keyed by
            // connection id.
            SharedPreferences settings = context.getSharedPreferences("Widget_Prefs_" + widgetId, Context.MODE_PRIVATE);
            ordersStatuses = settings.getString("orders_statuses_" + String.valueOf(config.id), "");
            if (ordersStatuses.equals("-1")) {
                ordersStatuses = "";
            }
        } else {
            if (targetFragmentMode) {
                ordersStatuses = CommonSettings.getInstance().getSearchQuery();
            } else {
                ordersStatuses = config.pushStatuses;
            }
        }
        if (ordersStatuses == null) {
            ordersStatuses = "";
        }
        Logger.log("ordersStatuses: " + ordersStatuses);

        StatusModel status;
        boolean selected;
        // Starts at the total and drops once for each unticked row, so equality with the size
        // afterwards means all are ticked and the check-all box is set. Example: with 4 statuses
        // and a saved "2|3", two rows are unticked, leaving 2, and the box is left as it was.
        selectedCount = list.size();
        for (int i = 0; i < list.size(); i++) {
            cv = list.get(i);
            if (checkAllState == 0) {
                // An empty or "-1" selection ticks every row; otherwise a code is ticked only if
                // it appears in the pipe list.
                if (ordersStatuses.equals("") || ordersStatuses.equals("-1")) {
                    selected = true;
                } else {
                    selected = AppUtils.containsInPipeList(cv.get("code").toString(), ordersStatuses);
                    if (!selected) {
                        selectedCount -= 1;
                    }
                }
            } else {
                // Once the check-all box has been used, every row follows its state.
                selected = checkAllState == 1;
                if (!selected) {
                    selectedCount -= 1;
                }
            }

            status = new StatusModel(cv.get("code").toString(), cv.get("name").toString(), selected);
            modelList.add(status);
        }

        if (selectedCount == list.size()) {
            checkAllState = 1;
            checkAll.setChecked(true);
        }

        // A new adapter replaces the old one on each load, so buildSelectedCodes reads the latest
        // rows.
        adapter = new StatusListAdapter(context, R.layout.my_select_dialog_multichoice, modelList, config);

        ListView listView = (ListView) dialogView.findViewById(R.id.statuses_list);
        listView.setEmptyView(dialogView.findViewById(android.R.id.empty));

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);

        // The item listener gets the raw row list rather than the models.
        listView.setOnItemClickListener(new StatusItemClickListener(this, list));
    }
}
