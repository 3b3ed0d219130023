/*
 * Lets the user pick which order statuses a widget shows for one store connection. The intent
 * extras give the connection id and the widget id, which select the per-widget preferences file.
 * loadOrderStatuses looks up the store and starts a StatusLoadTask. showStatuses turns a JSON
 * array into checkable rows, pre-checked from the saved selection by parseStatuses. saveStatuses
 * writes the checked ids joined by "|" and their names joined by ", ", and when opened from widget
 * settings it broadcasts an update.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.database.StoreDao;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersStatuses extends AppCompatActivity {

    Context context;
    Activity activity;
    /**
     * The connection id is the suffix of the preference keys and the id used to look up the store.
     */
    int connectionConfig = 0;
    int widgetId = 0;

    TextView notFoundView;
    TextView noConnectionView;
    private OrderStatusAdapter statusesAdapter = null;
    private SharedPreferences prefs = null;
    boolean fromEditPref = false;
    Intent intent;
    ArrayList<OrderStatus> statuses = null;
    private StatusLoadTask statusTask = null;

    public View.OnClickListener refreshClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            loadOrderStatuses();
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            saveStatuses();
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        activity = this;

        setContentView(R.layout.order_statuses);

        intent = getIntent();
        connectionConfig = intent.getIntExtra("connection_config", 0);
        widgetId = intent.getIntExtra("widgetId", 0);

        // Each widget has its own preferences file, and within it the keys are told apart by
        // connection id.
        prefs = context.getSharedPreferences(
                "Widget_Prefs_" + Integer.toString(widgetId), Context.MODE_PRIVATE);

        notFoundView = ((TextView) findViewById(R.id.textNotFound));
        noConnectionView = ((TextView) findViewById(R.id.textNotFound2));

        // When set, each save sends a local broadcast so the widget can update.
        if (intent.getBooleanExtra("from_edit_pref", false)) {
            fromEditPref = true;
        }

        ((Button) findViewById(R.id.btnRefreshStatuses)).setOnClickListener(refreshClickListener);
        ((Button) findViewById(R.id.btnSaveStatuses)).setOnClickListener(saveClickListener);

        loadOrderStatuses();
    }

    public void showStatuses(JSONArray jsonArray) {
        try {
            statuses = parseStatuses(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On a JSONException, statuses keeps its earlier value, so the list is built from that
        // value, or not at all if it was null.
        if (statuses != null) {
            statusesAdapter = new OrderStatusAdapter(OrdersStatuses.this,
                    OrdersStatuses.this, R.layout.order_statuses, statuses);
            ListView listView = (ListView) this.findViewById(R.id.statuses_list);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setAdapter(statusesAdapter);
            listView.setClickable(false);
            // With set_all_check the current selection is saved at once. If nothing was saved
            // before, that is every status.
            if (intent.getBooleanExtra("set_all_check", false)) saveStatuses();
            listView.setOnItemClickListener(new OrderStatusItemClickListener(this));
        }
    }

    public void saveStatuses() {
        String orders_statuses = "";
        String btn_orders_statuses = "";
        boolean checkSet = false;

        // Without network, or with no statuses loaded, nothing was picked, so the saved selection
        // is kept as it is.
        if (!ApiClient.isNetworkAvailable(context) || statuses == null || statuses.isEmpty()) {
            return;
        }

        // checkSet becomes true as soon as any status is left unchecked.
        for (int i = 0; i < statuses.size(); i++) {
            if (statuses.get(i).isChecked()) {
                btn_orders_statuses += statuses.get(i).getName() + ", ";
                orders_statuses += statuses.get(i).getId() + "|";
            } else {
                checkSet = true;
            }
        }

        // Removes the trailing separator: ids 1 and 5 checked give "1|5|", which becomes "1|5".
        if (orders_statuses.length() > 0) {
            orders_statuses = orders_statuses.substring(0, orders_statuses.length() - 1);
        }

        // The names are kept only when at least one status is unchecked. With all checked the
        // label is emptied; with none checked both strings stay empty.
        if (btn_orders_statuses.length() > 0 && checkSet) {
            btn_orders_statuses = btn_orders_statuses.substring(0, btn_orders_statuses.length() - 2);
        } else if (!checkSet) {
            btn_orders_statuses = "";
        }

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("orders_statuses_" + String.valueOf(connectionConfig), orders_statuses);

        editor.putString("btn_orders_statuses_" + String.valueOf(connectionConfig), btn_orders_statuses);

        // commit writes at once, so the broadcast below sees the new values.
        editor.commit();

        if (fromEditPref) {
            Intent intent = new Intent("update_widget_on_edit_pref");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public void loadOrderStatuses() {
        notFoundView.setVisibility(View.INVISIBLE);
        noConnectionView.setVisibility(View.INVISIBLE);

        StoreDao storeDao;

        HashMap<String, String> store = null;

        try {
            storeDao = new StoreDao(context);
            // The legacy database is migrated before the store lookup runs.
            storeDao.migrateLegacyDatabase();

            store = storeDao.getStoreMap(connectionConfig);

            // If no store exists for this connection the method returns quietly and shows no
            // message.
            if (store.size() == 0) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        String store_url = store.get("store_url");

        if (!store_url.equals("")
                && !store_url.equals("http://") && ApiClient.isNetworkAvailable(context)) {

            RequestParams requestParams = new RequestParams();
            requestParams.setParam("call_function", "get_orders_statuses");
            // A refresh while a load is still running starts no second one.
            if (statusTask == null || statusTask.getStatus() != AsyncTask.Status.RUNNING) {
                statusTask = new StatusLoadTask(this, this);
                statusTask.execute(requestParams);
            }
        } else {
            noConnectionView.setVisibility(View.VISIBLE);
        }
    }

    public ArrayList<OrderStatus> parseStatuses(JSONArray jsonArray) throws JSONException {
        ArrayList<OrderStatus> statuses = new ArrayList<OrderStatus>();

        boolean checked = false;
        String orders_statuses = prefs.getString("orders_statuses_" + String.valueOf(connectionConfig), "");
        // A null or empty array shows the not-found text and returns an empty list.
        if (jsonArray != null && jsonArray.length() > 0) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // An empty saved selection means nothing was chosen yet, so every status starts
                // checked. Saving with none checked also stores "", so the next load checks them
                // all.
                if (orders_statuses.equals("")) {
                    checked = true;
                } else {
                    checked = containsStatusId(obj.getString("st_id"), orders_statuses.trim());
                }
                statuses.add(new OrderStatus(this, obj.getString("st_id"),
                        obj.getString("st_name"), checked));
            }

        } else {
            notFoundView.setVisibility(View.VISIBLE);
        }

        return statuses;
    }

    /**
     * Matches whole tokens only. For needle "2" and saved "1|2|5" the tokens are 1, 2 and 5, so it
     * returns true, but "2" does not match "12|3". Empty tokens never match.
     */
    private static boolean containsStatusId(String needle, String orders_statuses) {
        if (!orders_statuses.equals("")) {
            String[] orders_statuses_array = orders_statuses.split("\\|");
            for (String st_id : orders_statuses_array) {
                if (needle.equals(st_id) && !st_id.equals("")) {
                    return true;
                }
            }
        }

        return false;
    }
}
