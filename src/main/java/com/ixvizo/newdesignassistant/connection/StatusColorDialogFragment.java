/*
 * Dialog for choosing a display color for each order status of one store connection. When the
 * activity is created, statuses come from the local StoreStatusDao if they were fetched today and
 * no refresh is forced; otherwise StatusFetchTask requests them from the store and saves them, or
 * with forceRefresh only shows them. showStatusList merges each status with the connection's
 * code-to-color JSON and binds the result to a ColorStatusAdapter. Tapping a row opens the
 * Caladbolg picker, whose result edits that row's color. Apply, Refresh and Default are handled by
 * separate listener classes that use this fragment's package-private fields.
 */
package com.ixvizo.newdesignassistant.connection;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.caladbolg.Caladbolg;
import com.caladbolg.utils.ColorUtils;
import com.google.gson.Gson;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.database.StoreStatusDao;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;
import com.ixvizo.newdesignassistant.util.CommonSettings;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection status color dialog.
 */
public class StatusColorDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, Caladbolg.ColorPickerCallback {
    /**
     * Set in onCreate and used by the tasks, the DAOs and the adapter.
     */
    Context context;
    Activity activity;
    /**
     * connection and activity are read but never assigned in this class; connection must be set
     * before onActivityCreated, or an error is shown instead of the list.
     */
    ConnectionSettings connection;
    /**
     * Most recent fetch task, replaced by onActivityCreated and by each Refresh or Default click.
     */
    StatusFetchTask statusesTask;
    /**
     * Created by StatusFetchTask.onPreExecute and dismissed by the task or by loadStatusesFromDb.
     */
    ProgressDialog progressDialog;
    ColorStatusAdapter adapter;
    View dialogView;
    PreferenceController preferences;

    /**
     * When true, the cached statuses are bypassed, and fetched statuses are only shown: they are
     * neither saved to the database nor stamped with a check time.
     */
    boolean forceRefresh;

    /**
     * Save and show statuses from the fetch task.
     */
    static void persistStatuses(StatusColorDialogFragment fragment, JSONArray statuses) {
        // Static bridge that lets StatusFetchTask reach the private saveStatuses.
        fragment.saveStatuses(statuses);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (getActivity());
        preferences = new PreferenceController(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialogView = View.inflate(getActivity(), R.layout.status_color_settings, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        View titleView = View.inflate(getActivity(), R.layout.list_custom_title, null);
        titleView.findViewById(R.id.check_all).setVisibility(View.GONE);
        builder.setCustomTitle(titleView);
        builder.setCancelable(true);

        // The button listeners are null here; real click handlers are attached after show().
        builder.setPositiveButton(context.getResources().getString(R.string.btn_apply), null);
        builder.setNeutralButton(context.getResources().getString(R.string.action_refresh), null);
        builder.setNegativeButton(context.getResources().getString(R.string.str_default), null);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // getButton returns the buttons only after show(). Replacing their click listeners this
        // way keeps the dialog open after Refresh and Default, and Apply dismisses it itself.
        final Button btnApply = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnApply.setOnClickListener(new ApplyClickListener(this, dialog));

        final Button btnRefresh = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        btnRefresh.setOnClickListener(new RefreshClickListener(this));

        final Button btnDefault = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnDefault.setOnClickListener(new DefaultClickListener(this));

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // dismissAllowingStateLoss avoids an exception if the fragment state was already saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a connection there is nothing to load, so error 1555561 is shown.
        if (connection == null) {
            ErrorNotifier notifier = new ErrorNotifier(context, activity);
            notifier.showError(1555561);
        } else {
            String dataSection = "last_statuses_check_" + connection.id;

            // The cache is used only for a saved connection (id above 0) that was checked today
            // and without forceRefresh; for example, id 0 always fetches.
            if (connection.id > 0 && !forceRefresh && CommonSettings.getInstance().isSavedDateToday(dataSection)) {
                loadStatusesFromDb();
            } else {
                statusesTask = new StatusFetchTask(this);
                statusesTask.execute(new Void[0]);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires the row layout's root to be the TextView; its current text color seeds
        // the picker.
        TextView tv = (TextView) view;
        int color = tv.getCurrentTextColor();

        FragmentManager fm = getFragmentManager();
        Fragment colorPickerDialog = fm.findFragmentByTag("caladbolg");
        final FragmentTransaction ft = fm.beginTransaction();

        // A picker already added under the tag caladbolg is shown again rather than added twice;
        // the position passed in comes back in onPickColor.
        if (colorPickerDialog == null) {
            ft.add(Caladbolg.newInstance(StatusColorDialogFragment.this, color, position), "caladbolg");
        } else {
            ft.show(colorPickerDialog);
        }

        ft.commit();
    }

    @Override
    public void onPickColor(int color, int alpha, int position) {
        // Combines the picked color and alpha into one ARGB int, then formats it with
        // ColorUtils.colorCode.
        int mergedColor = ColorUtils.argb(color, alpha);
        String hexValue = ColorUtils.colorCode(mergedColor);
        // position is used as the row index. The colour is stored as "#" plus the hex string.
        adapter.getItemAt(position).put("color", "#" + hexValue);
        // Redraws the rows so the edited color shows at once; the map leaves the dialog only
        // through Apply.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCancel() {}

    /**
     * Collect status colors map.
     */
    final String collectColorMap() {
        // Falls back to the app-wide default JSON when no list has been shown or the list has no
        // rows.
        String json = MainApp.statusColorsJson;

        if (adapter != null) {
            Map<String, String> statusColors = new HashMap<>();

            // Duplicate codes keep the last row's color. For example, rows with code 1 and #FF0000
            // and with code 2 and #000000 give a JSON object mapping 1 to #FF0000 and 2 to
            // #000000.
            for (int i = 0, max = adapter.getCount(); i < max; i++) {
                ContentValues item = adapter.getItemAt(i);
                statusColors.put(item.getAsString("code"), item.getAsString("color"));
            }

            if (statusColors.size() > 0) {
                Gson gson = new Gson();
                json = gson.toJson(statusColors);
            }
        }

        return json;
    }

    /**
     * Save and show statuses.
     *
     * @param statuses Order statuses
     */
    private void saveStatuses(JSONArray statuses) {
        // Items missing st_id or st_name throw JSONException and are skipped, so records can be
        // shorter than the array.
        List<ContentValues> records = new ArrayList<>();
        for (int i = 0; i < statuses.length(); i++) {
            try {
                JSONObject item = statuses.getJSONObject(i);
                ContentValues status = new ContentValues();
                status.put("conn_id", connection.id);
                status.put("code", item.getString("st_id"));
                status.put("name", item.getString("st_name"));
                records.add(status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        StoreStatusDao storeStatusDao = new StoreStatusDao(context);
        // This connection's old statuses are deleted before the new set is inserted, so they are
        // replaced rather than added to.
        storeStatusDao.deleteStoreStatuses(connection.id);
        storeStatusDao.insertStoreStatuses(records);

        // Shows what was stored by reading it back from the database; that step also closes the
        // progress dialog.
        loadStatusesFromDb();
    }

    /**
     * Load statuses from DB store.
     */
    final void loadStatusesFromDb() {
        // Closes a progress dialog still shown by a fetch task before the list appears.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        StoreStatusDao dbStatus = new StoreStatusDao(context);
        List<ContentValues> statuses = dbStatus.getStoreStatuses(connection.id);

        showStatusList(statuses);
    }

    /**
     * Apply statuses.
     *
     * @param statuses Order statuses
     */
    final void applyStatuses(JSONArray statuses) {
        // Builds the same records as saveStatuses but without conn_id and without touching the
        // database; StatusFetchTask uses this path when forceRefresh is set.
        List<ContentValues> records = new ArrayList<>();
        for (int i = 0; i < statuses.length(); i++) {
            try {
                JSONObject item = statuses.getJSONObject(i);
                ContentValues status = new ContentValues();
                status.put("code", item.getString("st_id"));
                status.put("name", item.getString("st_name"));
                records.add(status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        showStatusList(records);
    }

    /**
     * Show status list.
     *
     * @param statuses List status items
     */
    private void showStatusList(List<ContentValues> statuses) {
        // A null or empty list shows error 1555565 instead of the list.
        if (statuses != null && statuses.size() > 0) {
            // statusColors is read as the colour-map JSON. When null or empty, it is seeded with
            // the default map, and the connection keeps that value.
            if (connection.statusColors == null || connection.statusColors.length() <= 0) {
                connection.statusColors = MainApp.statusColorsJson;
            }

            Type type = new ColorMapTypeToken(
                    StatusColorDialogFragment.this).getType();
            Map<String, String> colorMap = new Gson().fromJson(connection.statusColors, type);

            for (int i = 0; i < statuses.size(); i++) {
                ContentValues status =  statuses.get(i);
                // Each status must have a code; a missing one makes toString throw
                // NullPointerException.
                String code = status.get("code").toString();

                String color = "";
                if (colorMap != null && colorMap.containsKey(code)) {
                    color = colorMap.get(code);
                }

                // Unknown codes and empty colors fall back to black; for example, code 7 absent
                // from the map gets #000000.
                if (color == null || color.equals("")) color = "#000000";

                status.put("color", color);
                // The ContentValues was changed in place; set stores the same object back.
                statuses.set(i, status);
            }

            // A new adapter replaces any earlier one, so collectColorMap and onPickColor work on
            // the latest list.
            adapter = new ColorStatusAdapter(context, R.layout.color_status_list_item, statuses);
            ListView listView = (ListView) dialogView.findViewById(R.id.statuses_color_list);
            listView.setEmptyView(dialogView.findViewById(android.R.id.empty));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(StatusColorDialogFragment.this);
        } else {
            ErrorNotifier notifier = new ErrorNotifier(context, activity);
            notifier.showError(1555565);
        }
    }
}
