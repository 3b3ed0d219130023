/*
 * Hosts the screen that creates or edits one store connection, with the intent action choosing add
 * or edit mode. Every field, checkbox and spinner is copied into a single ConnectionSettings
 * object by updateConnectionFromFields, which the text watchers, spinner setup, dialogs, test and
 * save all call, so that object stays in step with the form. Loading reads the stored row through
 * StoreDao. Store groups and currencies are cached per connection id in their own tables and fed
 * to two spinners, and a QR scan can fill the URL, login and password. Test and save both check
 * the URL first: a test builds a result list for a dialog, while saving writes the row, makes it
 * the app's current connection, updates push registration and closes the screen.
 */
package com.ixvizo.newdesignassistant.connection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.Arastta.MobileAssistant.R;
import com.google.android.gms.analytics.HitBuilders;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.PermissionChecker;
import com.ixvizo.newdesignassistant.PermissionManager;
import com.ixvizo.newdesignassistant.barcodescan.ScannerActivity;
import com.ixvizo.newdesignassistant.database.CurrencyDao;
import com.ixvizo.newdesignassistant.database.StoreDao;
import com.ixvizo.newdesignassistant.database.StoreGroupDao;
import com.ixvizo.newdesignassistant.gcm.GcmHelper;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;
import com.ixvizo.newdesignassistant.util.CommonSettings;
import com.ixvizo.newdesignassistant.util.AppUtils;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;
import com.ixvizo.newdesignassistant.util.Logger;
import com.ixvizo.newdesignassistant.widgets.NamedValue;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives two dialog callbacks: onResult gets the push status codes picked in the statuses
 * dialog, and onColorsSelected gets the status colour JSON. Both store their value straight into
 * connection.
 */
public class ConnectionConfigActivity extends AppCompatActivity implements ResultCallback, OnColorsSelectedListener {

    /**
     * Holds "add_connection" or "edit_connection" from the launching intent, and a null action
     * counts as add. Branches below compare against these two strings, so any other action skips
     * both the add defaults and the edit-only loading of push checkboxes.
     */
    String action;

    /**
     * The one settings object the whole form writes into: new in add mode, the object MainApp
     * returns as the current connection in edit mode, and recreated by updateConnectionFromFields
     * if it is still null.
     */
    ConnectionSettings connection;

    /**
     * Holds the password last read from a QR code; while the password field still equals it,
     * resolvePassword passes the text through without hashing.
     */
    String scannedPassword = null;

    /**
     * Main Variables
     */
    ProgressDialog progressDialog;
    /**
     * Both this and context refer to the activity itself, so anonymous listeners and helpers such
     * as ErrorNotifier can reach it.
     */
    Activity currentActivity;
    Context context;

    /**
     * Bridge Connectivity
     */
    ConnectionTask connectionTask;

    /**
     * Database
     */
    StoreDao storeDao;

    /**
     * User Interface
     */
    EditText storeUrlEdit;
    EditText usernameEdit;
    EditText passwordEdit;
    EditText storeTitleEdit;

    CheckBox chbxAskAuthPass;
    CheckBox chbxUseSSL;

    ImageButton btnPushOrderStatusChanging;

    Spinner spinnerStoreGroupsCurrencies;
    Spinner spinnerStoreGroups;
    Spinner spinnerConnType;
    ImageButton btnPushNotifSettings;

    CheckBox chbxPushNotif_newOrder;
    CheckBox chbxPushNotif_OrderStatuses;
    CheckBox chbxPushNotif_newCustomer;

    // check boxes
    CheckBox chbxGetTitle;
    CheckBox chbxShowStoreName;
    CheckBox chbxShowProductThumb;
    CheckBox chbxUrlWithStoreCode;

    SaveTitleTask saveTitleTask;

    TitleUpdateTask titleUpdateTask;

    /**
     * Gives access to the push_notification_not_supported flag and the push_status_changing_<id>
     * flag that the push controls depend on.
     */
    PreferenceController preferences;
    StoreLoadTask storeLoadTask;

    /**
     * Computed once in onCreate from the URL field's text at that moment and not refreshed
     * afterwards.
     */
    String normalizedUrl;

    //
    // Method Overrides
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up main variables
        context = this;
        currentActivity = this;

        // Runs before setContentView, so the layout is inflated after the app's language setting
        // is in place; onActivityResult and onConfigurationChanged apply it again.
        CommonSettings.getInstance().applyLanguage();
        setContentView(R.layout.connection_config);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        action = getIntent().getAction();
        // With no action the screen opens as an empty add form.
        if (action == null) {
            action = "add_connection";
        }

        if (action.equals("add_connection")) {
            // Any analytics exception is swallowed, so a tracker failure never stops the screen
            // from opening.
            try {
                MainApp.getInstance().getTracker().setScreenName("Add New Connection Screen");
                MainApp.getInstance().getTracker().send(new HitBuilders.AppViewBuilder().build());
            } catch (Exception e) {}
            connection = new ConnectionSettings();
        }

        if (action.equals("edit_connection")) {
            try {
                MainApp.getInstance().getTracker().setScreenName("Edit Connection Screen");
                MainApp.getInstance().getTracker().send(new HitBuilders.AppViewBuilder().build());
            } catch (Exception e) {}
            connection = MainApp.getInstance().getCurrentConnection();
            // The subtitle shows the numeric id of the connection being edited, taken from the
            // current connection object.
            toolbar.setSubtitle(getResources().getString(R.string.connection_id) + ": " + connection.id);
        }

        setTitle(getResources().getString(R.string.wg_conn_config));

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // User Interface controls
        storeTitleEdit = (EditText) findViewById(R.id.store_title);
        storeUrlEdit = (EditText) findViewById(R.id.store_url);
        usernameEdit = (EditText) findViewById(R.id.username);
        passwordEdit = (EditText) findViewById(R.id.password);

        chbxGetTitle = (CheckBox) findViewById(R.id.get_title);
        chbxAskAuthPass = (CheckBox) findViewById(R.id.ask_password);
        chbxShowStoreName = (CheckBox) findViewById(R.id.show_store_name);
        chbxUseSSL = (CheckBox) findViewById(R.id.secureConnection);
        chbxShowProductThumb = (CheckBox) findViewById(R.id.show_product_thumbs);
        chbxUrlWithStoreCode = (CheckBox) findViewById(R.id.url_with_store_code);

        chbxPushNotif_newOrder = (CheckBox) findViewById(R.id.pushNotif_newOrder);
        chbxPushNotif_OrderStatuses = (CheckBox) findViewById(R.id.chbxPushNotif_OrderStatuses);
        chbxPushNotif_newCustomer = (CheckBox) findViewById(R.id.pushNotif_newCustomer);
        spinnerConnType = (Spinner) findViewById(R.id.spinnerConnType);
        spinnerStoreGroups = (Spinner) findViewById(R.id.spinnerStoreGroups);
        spinnerStoreGroupsCurrencies = (Spinner) findViewById(R.id.spinnerStoreGroupsCurrencies);
        btnPushNotifSettings = (ImageButton) findViewById(R.id.btn_push_sounds);
        btnPushOrderStatusChanging = (ImageButton) findViewById(R.id.pushNotif_OrderStatusChanging);

        storeDao = new StoreDao(context);
        // preferences has to exist before applyInitialState reads the push flags through it.
        preferences = new PreferenceController(context);

        // Initialise field values
        normalizedUrl = AppUtils.removeSpaces(storeUrlEdit.getText().toString());
        storeTitleEdit = (EditText) findViewById(R.id.store_title);
        if (action.equals("add_connection")) {
            // New connections get a default title; applyInitialState sets the same text again.
            storeTitleEdit.setText("My " + getResources().getString(R.string.cart_name));
        }

        // The store-code checkbox is hidden, but updateConnectionFromFields and
        // startConnectionTest still read it, so a value loaded from the stored row keeps taking
        // effect.
        chbxUrlWithStoreCode.setVisibility(View.GONE);

        // Converts 50 dp to pixels for the store-group spinner height. At a density of 2.0 this
        // gives 100 px, and the int cast drops any fraction.
        int px =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                50,
                context.getResources().getDisplayMetrics());
        spinnerStoreGroups.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, px));

        FrameLayout connTypeLayout = (FrameLayout) findViewById(R.id.connTypeLayout);
        FrameLayout storeGroupsLayout = (FrameLayout) findViewById(R.id.storeGroupsLayout);

        connTypeLayout.setVisibility(View.VISIBLE);
        storeGroupsLayout.setVisibility(View.VISIBLE);

        Button helpButton = (Button) findViewById(R.id.help_btn);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a help page in the browser. The route comes from OpenCartRequest using the
                // app's versionName, switches to the connector route when the second connection
                // type is selected, and is appended to the normalised site URL. Any failure, such
                // as no app handling the view intent, is swallowed and nothing happens.
                try {
                    PackageManager manager = context.getPackageManager();
                    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                    String version = info.versionName;
                    String route = OpenCartRequest.mobileAssistantConnectedBridge(version);

                    if (spinnerConnType.getSelectedItemPosition() == 1) {
                        route = OpenCartRequest.mobileAssistantConnector();
                    }

                    final String url = normalizeSiteUrl() + route;

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                } catch (Exception e) {}
            }
        });

        // Runs before the text watchers and the order-statuses checked listener below are
        // attached, so filling fields from the stored row fires none of them; applyInitialState
        // ends with one explicit updateConnectionFromFields instead.
        applyInitialState();

        // Each username edit re-syncs the whole connection object, which also reruns
        // resolvePassword. The password field itself is never rewritten, so every sync works from
        // the same field text and gives the same hash.
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConnectionFromFields();
            }
        });

        // Password edits re-sync too, and setting the text from a QR scan fires this watcher as
        // well.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConnectionFromFields();
            }
        });

        ImageButton refreshStoreGroupsButton = (ImageButton) findViewById(R.id.btn_refresh_store_groups);
        refreshStoreGroupsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Refreshing needs a stored connection id. A new connection that already has an id
                // is saved first, and saving also sets the result and finishes the activity. One
                // still at id -1 only gets a toast, and no task starts. Otherwise the
                // ConnectionTask with code 7 starts, the same one loadConnectionFields starts.
                if (action.equals("add_connection") && connection.id != -1) {
                    ConnectionConfigActivity activity = (ConnectionConfigActivity) context;
                    activity.saveConnection();

                } else if (connection.id == -1) {
                    Toast.makeText(context, context.getResources().getString(R.string.msg_add_connection_first), Toast.LENGTH_SHORT).show();
                    return;
                }

                new ConnectionTask(ConnectionConfigActivity.this, 7).execute();
            }
        });

        LinearLayout btnColorStatuses = (LinearLayout) findViewById(R.id.btn_statuses_colors_settings);
        btnColorStatuses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStatusColorsDialog();
            }
        });

        Button detectConnTypeButton = (Button) findViewById(R.id.btn_detect_conn_type);
        detectConnTypeButton.setOnClickListener(detectTypeListener);

        Button connectTestButton = (Button) findViewById(R.id.connect_test);
        connectTestButton.setOnClickListener(testListener);

        Button connectSaveButton = (Button) findViewById(R.id.connect_save);
        connectSaveButton.setOnClickListener(saveListener);

        btnPushNotifSettings.setOnClickListener(pushSoundListener);

        btnPushOrderStatusChanging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPushOrdersStatusesDialog();
            }
        });

        chbxPushNotif_OrderStatuses.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Delegates to PushStatusesCheckedListener first. Then, when the
                // push_status_changing_<id> preference is true, an uncheck is refused: the box is
                // ticked again and the statuses dialog opens. The re-tick fires this listener with
                // isChecked true, which skips the block, so it doesn't loop.
                new PushStatusesCheckedListener(ConnectionConfigActivity.this).onCheckedChanged(buttonView, isChecked);
                boolean status = preferences.getBoolean("push_status_changing_" + connection.id);

                if (status) {
                    if (!isChecked) {
                        chbxPushNotif_OrderStatuses.setChecked(true);
                        showPushOrdersStatusesDialog();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_connection_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items still return through the superclass. The home arrow just finishes, without
        // saving anything.
        switch (item.getItemId()) {

            case R.id.action_scan_qr:
                launchScanner();
                break;

            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts ScannerActivity in QR mode under request code 321, which onActivityResult matches to
     * parse the scan.
     */
    private void launchScanner() {
        Intent intent = new Intent();
        intent.setClass(this, ScannerActivity.class);
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        startActivityForResult(intent, 321);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Applied again on every result, and any failure is ignored so the result handling below
        // still runs.
        try { CommonSettings.getInstance().applyLanguage(); } catch (Exception e) {}

        // Results under request code 123 carry an enable_push extra, which defaults to true when
        // absent and is passed to setPushEnabled.
        if (requestCode == 123) {

            if (resultCode == Activity.RESULT_OK) {

                boolean enablePush = data.getBooleanExtra("enable_push", true);
                setPushEnabled(enablePush);
            }

        } else if (requestCode == 321) {

            if(resultCode == Activity.RESULT_OK){

                String scanResult = data.getStringExtra("SCAN_RESULT");
                // Text that is not Base64 counts as an empty scan, which shows the error toast.
                byte[] decoded = new byte[0];
                try {
                    decoded = Base64.decode(scanResult, Base64.DEFAULT);
                } catch (IllegalArgumentException e) {}
                String scanned = null;
                try {
                    scanned = new String(decoded, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // scanned is null only if UTF-8 decoding throws, and then nothing is shown. An
                // empty or non-JSON string shows the error toast, while a JSONException raised
                // while reading keys is only logged and shows no toast.
                if (scanned != null) {
                    try {
                        if (scanned.length() > 0 && ApiClient.isValidJson(scanned)) {
                            JSONObject jsonObj = new JSONObject(scanned);
                            // Only keys present in the JSON are applied, so a code holding just a
                            // url leaves login and password untouched. One trailing slash is
                            // stripped, so "store/" becomes "store"; normalizeSiteUrl adds a slash
                            // back when the URL is used.
                            if (jsonObj.has("url")) {
                                String url = jsonObj.getString("url");
                                if (url.length() > 0 && url.charAt(url.length() - 1) == '/') {
                                    url = url.substring(0, url.length() - 1);
                                }
                                storeUrlEdit.setText(AppUtils.removeSpaces(url));
                            }
                            if (jsonObj.has("login")) {
                                usernameEdit.setText(jsonObj.getString("login"));
                            }
                            if (jsonObj.has("password")) {
                                String scannedPassword = jsonObj.getString("password");
                                // The field is set before the password text because setText fires
                                // the password watcher, whose resolvePassword compares the text
                                // with scannedPassword. In this order the scanned value is kept as
                                // is rather than hashed. The local variable shadows the field,
                                // hence the explicit this.
                                this.scannedPassword = scannedPassword;
                                passwordEdit.setText(scannedPassword);
                            }

                            Toast.makeText(context, getResources().getString(R.string.str_configuration_applied), Toast.LENGTH_LONG ).show();
                        } else {
                            Toast.makeText( context, "Error: scan unsuccessful", Toast.LENGTH_LONG ).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if(resultCode == Activity.RESULT_CANCELED) {
                Log.i("App","Scan unsuccessful");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        CommonSettings.getInstance().applyLanguage();
    }

    final boolean isInputValid(){
        String url = AppUtils.removeSpaces(storeUrlEdit.getText().toString());
        if(url.equals("") || url.equals("http://") || url.equals("https://")){
            new ErrorNotifier(context, currentActivity).showError(1555551);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sets the form's starting state. When push_notification_not_supported is the string "true",
     * the push controls are disabled, the settings button included. Add mode only gets a default
     * title, and every other action loads the stored row. The connection object is then synced
     * from the form.
     */
    private void applyInitialState() {
        String notSupported = preferences.getStringOrNull("push_notification_not_supported");
        if (notSupported != null && notSupported.equals("true")) {
            setPushEnabled(false);
            btnPushNotifSettings.setEnabled(false);
        }


        if (action.equals("add_connection")) {
            storeTitleEdit.setText("My " + getResources().getString(R.string.cart_name));
        } else {
            loadConnectionFields();
        }
        updateConnectionFromFields();
    }

    private void setPushEnabled(boolean enable) {
        // The global push_enable preference, default true, caps the requested value: enable only
        // takes effect when it is true, so a global false with enable true gives false. When push
        // is flagged as not supported, the three push checkboxes are also unchecked and everything
        // is disabled whatever enable says. The push settings button is left alone here.
        boolean enablePush = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("push_enable", true);
        if (enablePush) {
            enablePush = enable;
        }

        String notSupported = new PreferenceController(context).getStringOrNull("push_notification_not_supported");
        if (notSupported != null && notSupported.equals("true")) {
            chbxPushNotif_newOrder.setChecked(false);
            chbxPushNotif_OrderStatuses.setChecked(false);
            chbxPushNotif_newCustomer.setChecked(false);
            enablePush = false;
        }

        Logger.log("enablePush: " + enablePush);

        // Enable controls
        chbxPushNotif_newOrder.setEnabled(enablePush);
        chbxPushNotif_OrderStatuses.setEnabled(enablePush);
        chbxPushNotif_newCustomer.setEnabled(enablePush);
        btnPushOrderStatusChanging.setEnabled(enablePush);
    }

    /**
     * Copies the stored row for connection.id into the form, and does nothing if the row is
     * missing or empty. A flag stored as "1" ticks its checkbox, and any other value, including a
     * missing key, clears it. get_title is the exception: it only clears on "0" and otherwise
     * keeps the layout default.
     */
    private void loadConnectionFields() {
        StoreDao storeDao = new StoreDao(context);

        HashMap<String, String> storeData = storeDao.getStoreMap(connection.id);

        if (storeData != null && storeData.size() > 0) {
            // Initialise Field Values
            String title = storeData.get("store_title");
            String url = storeData.get("store_url");

            // Escaped single quotes in the stored title are undone before it is rendered from
            // HTML.
            storeTitleEdit.setText(AppUtils.htmlToSpanned(title.replace("\\'", "'")));

            storeUrlEdit.setText(url);
            usernameEdit.setText(storeData.get("username"));
            passwordEdit.setText(storeData.get("userpass"));

            if (storeData.get("ask_pass") != null && storeData.get("ask_pass").equals("1")) {
                chbxAskAuthPass.setChecked(true);
            } else {
                chbxAskAuthPass.setChecked(false);
            }
            if (storeData.get("get_title") != null && storeData.get("get_title").equals("0")) {
                chbxGetTitle.setChecked(false);
            }
            // Status colours, push statuses and order statuses have no widget, so they go straight
            // into connection; a missing key keeps the value the object already had.
            if (storeData.get("status_colors") != null) {
                connection.statusColors = storeData.get("status_colors");
            }
            if (storeData.get("push_statuses") != null) {
                connection.pushStatuses = storeData.get("push_statuses");
            }
            if (storeData.get("order_statuses") != null) {
                connection.orderStatuses = storeData.get("order_statuses");
            }
            if (storeData.get("use_ssl") != null && storeData.get("use_ssl").equals("1")) {
                chbxUseSSL.setChecked(true);
            } else {
                chbxUseSSL.setChecked(false);
            }
            if (storeData.get("show_store_name") != null && storeData.get("show_store_name").equals("1")) {
                chbxShowStoreName.setChecked(true);
            } else {
                chbxShowStoreName.setChecked(false);
            }
            if (storeData.get("show_product_thumb") != null && storeData.get("show_product_thumb").equals("1")) {
                chbxShowProductThumb.setChecked(true);
            } else {
                chbxShowProductThumb.setChecked(false);
            }
            if (storeData.get("url_with_store_code") != null && storeData.get("url_with_store_code").equals("1")) {
                chbxUrlWithStoreCode.setChecked(true);
            } else {
                chbxUrlWithStoreCode.setChecked(false);
            }
            // A connection_type of "1" selects the second spinner entry, and any other value
            // selects the first.
            if (storeData.get("connection_type") != null && storeData.get("connection_type").equals("1")) {
                spinnerConnType.setSelection(1);
            } else {
                spinnerConnType.setSelection(0);
            }

            // Push checkboxes are read back from the row only in edit mode, and the order-status
            // box counts as ticked whenever push_statuses is a non-empty string.
            String notSupported = preferences.getStringOrNull("push_notification_not_supported");
            if (notSupported != null && notSupported.equals("true")) {
                setPushEnabled(false);
                btnPushNotifSettings.setEnabled(false);
            } else if (action.equals("edit_connection")) {
                // Push Notification check boxes
                if (storeData.get("push_new_order") != null && storeData.get("push_new_order").equals("1")) {
                    chbxPushNotif_newOrder.setChecked(true);
                } else {
                    chbxPushNotif_newOrder.setChecked(false);
                }
                if (storeData.get("push_statuses") != null && !storeData.get("push_statuses").isEmpty()) {
                    chbxPushNotif_OrderStatuses.setChecked(true);
                } else {
                    chbxPushNotif_OrderStatuses.setChecked(false);
                }
                if (storeData.get("push_new_customer") != null && storeData.get("push_new_customer").equals("1")) {
                    chbxPushNotif_newCustomer.setChecked(true);
                } else {
                    chbxPushNotif_newCustomer.setChecked(false);
                }

            }

            // Retrieve & Initialise Store Groups Spinner
            ConnectivityManager cm =
                    (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

            // Counts as online only when there is an active network that is both available and
            // connected or connecting.
            boolean isConnected = cm.getActiveNetworkInfo() != null &&
                    cm.getActiveNetworkInfo().isAvailable() &&
                    cm.getActiveNetworkInfo().isConnectedOrConnecting();

            Logger.log("isConnectedOrConnecting: " + isConnected);

            // Store groups are fetched from the server at most once a day per connection, keyed by
            // last_store_groups_check_<id>. On a later visit the same day, or when offline, both
            // spinners are filled from the local tables and the object is re-synced.
            if (!CommonSettings.getInstance().isSavedDateToday("last_store_groups_check_" + connection.id)) {
                if (isConnected) {
                    // Online and not yet checked today: the task starts, and the spinners are not
                    // filled here.
                    new ConnectionTask(this, 7).execute();
                } else {
                    loadStoreGroupSpinner();
                    loadCurrencySpinner();
                    updateConnectionFromFields();
                }
            } else {
                loadStoreGroupSpinner();
                loadCurrencySpinner();
                updateConnectionFromFields();
            }
        }
    }

    /**
     * Syncs the form, then inserts a new row or updates the existing one. The saved object becomes
     * the app's current connection, and GcmHelper is given it with true as its second argument.
     * Any test progress dialog is dismissed before the activity finishes with RESULT_OK. An action
     * other than add or edit writes nothing but still does the rest.
     */
    final void saveConnection(){
        updateConnectionFromFields();
        if (action.equals("add_connection")) {
            // The id returned by insertStore becomes the connection's id, which the per-connection
            // keys and cached tables use from then on.
            int newId = storeDao.insertStore(connection);
            connection.id = newId;
        } else if (action.equals("edit_connection")) {
            storeDao.updateStore(connection);
        }

        // Set current connection to new one or updated one
        MainApp.getInstance().setCurrentConnection(connection);

        GcmHelper helper = new GcmHelper(context);
        helper.updateConnection(connection, true);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // RESULT_OK is sent with no data; the new or changed connection is reached through MainApp
        // instead.
        setResult(Activity.RESULT_OK, null);
        finish();
    }

    String normalizeSiteUrl()
    {
        String url = AppUtils.removeSpaces(storeUrlEdit.getText().toString());
        if (!url.isEmpty()) {
            if (chbxUseSSL.isChecked()) {
                if (!url.contains("https://")) {
                    url = "https://" + url.replace("http://", "");
                }
            } else if (!url.contains("http://") && !url.contains("https://")) {
                url = "http://" + url;
            }
            if (url.charAt(url.length() - 1) != '/') {
                url = url + "/";
            }
        }
        return url;
    }

    String buildBridgeUrl()
    {
        String url = normalizeSiteUrl();
        if (spinnerConnType.getSelectedItemPosition() == 1 && !url.contains(MainApp.connectorRoute)) {
            url += MainApp.connectorRoute;
        }
        if (spinnerConnType.getSelectedItemPosition() == 0 && !url.contains("mobile-bridge.php?mob=1")) {
            url += "mobile-bridge.php?mob=1";
        }
        return url;
    }

    /**
     * Decides what goes into passwordMd5. Text equal to the scanned password is used as is. In
     * edit mode the field starts out holding the stored userpass, so text equal to it is kept
     * unchanged, an empty field stays empty, and any other text is hashed with AppUtils.md5. In
     * every other mode the text is always hashed, even when empty. In edit mode the stored row is
     * read again on each call.
     */
    private String resolvePassword() {
        String password = passwordEdit.getText().toString();

        if (scannedPassword == null || !scannedPassword.equals(password)) {
            if (action.equals("edit_connection")) {
                String currentPassword = new StoreDao(context).getStoreMap(connection.id).get("userpass");
                if (!password.equals(currentPassword) && !password.equals("")) {
                    password = AppUtils.md5(password);
                }
            } else {
                password = AppUtils.md5(password);
            }
        }
        return password;
    }

    /**
     * Resets the spinner to its first entry and tests type 0, which is also the type passed on to
     * ConnectionCheckCallback with the response.
     */
    final void detectConnectionType(){
        spinnerConnType.setSelection(0);
        startConnectionTest(0);
    }

    /**
     * Sends one GET request for the given type and hands the response, along with connType, to
     * ConnectionCheckCallback. Type 1 targets mobile-bridge.php?mob=1 and type 0 the connector
     * route, with "index.php/" removed when the store-code box is ticked; any other value requests
     * the bare site URL. The progress dialog is kept in a field so saveConnection can dismiss it.
     */
    void startConnectionTest(int connType) {
        String site = normalizeSiteUrl();
        String testUrl = "";

        if (connType == 1) {
            testUrl = site + "mobile-bridge.php?mob=1";
        } else if (connType == 0) {
            String route = MainApp.connectorRoute;
            if (chbxUrlWithStoreCode.isChecked()) {
                route = MainApp.connectorRoute.replace("index.php/", "");
            }
            testUrl = site + route;
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getResources().getString(R.string.wg_loading));
        // Cancellable so the user can close the dialog while waiting; closing it doesn't stop the
        // request.
        progressDialog.setCancelable(true);
        progressDialog.show();

        // Ion loads the URL as a string with the response attached, using a 60000 ms timeout and
        // verbose logging under the DEBUG_MA tag.
        com.koushikdutta.ion.Ion.with(context)
                .load(testUrl)
                .setTimeout(60000)
                .setLogging("DEBUG_MA", Log.VERBOSE)
                .asString()
                .withResponse()
                .setCallback(new ConnectionCheckCallback(this, connType));
    }

    /**
     * Copies every form value into connection and creates the object if needed. It is called from
     * the watchers, spinner setup, dialogs and before any test or save, so the object matches the
     * form at those points.
     */
    final void updateConnectionFromFields() {
        if (connection == null) {
            connection = new ConnectionSettings();
        }

        connection.siteUrl = AppUtils.removeSpaces(storeUrlEdit.getText().toString());
        connection.username = usernameEdit.getText().toString();
        connection.passwordMd5 = resolvePassword();

        connection.title = storeTitleEdit.getText().toString();
        connection.askPass = chbxAskAuthPass.isChecked() ? 1 : 0;
        connection.getTitle = chbxGetTitle.isChecked() ? 1 : 0;
        connection.connectionType = spinnerConnType.getSelectedItemPosition();

        // Fields without a widget get defaults only when null: MainApp.statusColorsJson for
        // colours and empty strings for push and order statuses.
        connection.statusColors = connection.statusColors == null ? MainApp.statusColorsJson : connection.statusColors;
        connection.pushStatuses = connection.pushStatuses == null ? "" : connection.pushStatuses;
        connection.orderStatuses = connection.orderStatuses == null ? "" : connection.orderStatuses;

        connection.useSsl = chbxUseSSL.isChecked() ? 1 : 0;
        connection.urlWithStoreCode = chbxUrlWithStoreCode.isChecked()? 1 : 0;
        connection.showStoreName = chbxShowStoreName.isChecked() ? 1 : 0;
        connection.pushNewOrder = chbxPushNotif_newOrder.isChecked()? 1 : 0;
        connection.pushNewCustomer = chbxPushNotif_newCustomer.isChecked() ? 1 : 0;
        connection.showProductThumb = chbxShowProductThumb.isChecked() ? 1 : 0;

        // Both helpers return null when their spinner has no adapter or the selected item is null.
        // In add mode null becomes "" and "-1". In edit mode null keeps the object's current
        // value, so a storeGroupId of 3 turns into "3" and parses back to 3.
        String defaultCurrency = getSelectedCurrencyCode();
        String defaultStoreGroup = getStoreId();

        if (action.equals("add_connection")) {
            defaultCurrency = (defaultCurrency != null) ? defaultCurrency : "";
            defaultStoreGroup = (defaultStoreGroup != null) ? defaultStoreGroup : "-1";
        }

        connection.currency = (defaultCurrency != null) ? defaultCurrency : connection.currency;

        defaultStoreGroup = (defaultStoreGroup != null) ? defaultStoreGroup : String.valueOf(connection.storeGroupId);
        connection.storeGroupId = AppUtils.parseInt(defaultStoreGroup);

        // The session key is looked up from the stored row only while the object has none and the
        // screen is in edit mode.
        if (connection.sessionKey == null && action.equals("edit_connection")) {
            StoreDao storeDao = new StoreDao(context);
            HashMap<String, String> storeMap = storeDao.getStoreMap(connection.id);
            if (storeMap != null) {
                connection.sessionKey = storeMap.get("session_key");
            }
        }

        // Comes last so an unticked order-status box always clears pushStatuses, overriding the
        // default set above.
        if(!chbxPushNotif_OrderStatuses.isChecked()){
            connection.pushStatuses = "";
        }
    }

    /**
     * Opens the push status filter dialog, reusing one already attached under the same tag. The
     * form is synced first so the dialog gets the current object, and add mode asks it to reload.
     * commitAllowingStateLoss lets this run even after the activity state was saved. The chosen
     * codes come back through onResult.
     */
    final void showPushOrdersStatusesDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment plannerDialog = fm.findFragmentByTag("PushOrdersStatusesDialog");
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();

        updateConnectionFromFields();

        if (plannerDialog == null) {
            StatusFilterDialog pushOrdersStatusesDialog = new StatusFilterDialog();
            pushOrdersStatusesDialog.config = connection;
            pushOrdersStatusesDialog.forceReload = action.equals("add_connection");
            ft.add(pushOrdersStatusesDialog, "PushOrdersStatusesDialog");
        } else {
            ft.show(plannerDialog);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Same pattern for the status colours dialog, which reports back through onColorsSelected; add
     * mode asks it to refresh.
     */
    final void showStatusColorsDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment colorsDialog = fm.findFragmentByTag("StatusColorsDialog");
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();

        updateConnectionFromFields();

        if (colorsDialog == null) {
            StatusColorDialogFragment statusColorFragment = new StatusColorDialogFragment();
            statusColorFragment.connection = this.connection;
            statusColorFragment.forceRefresh = action.equals("add_connection");
            ft.add(statusColorFragment, "StatusColorsDialog");
        } else {
            ft.show(colorsDialog);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Builds the rows for the test result dialog, each a ContentValues holding a title, an
     * optional description, a success flag and a type number. On newer API levels, a failed row is
     * added for each runtime permission not yet granted. A connection row follows, and a module
     * row is added only after a successful connection.
     */
    void showTestResult(ConnectionError error) {
        boolean connected = false;
        boolean moduleUpToDate = false;
        List<ContentValues> items = new ArrayList<>();

        PermissionChecker checker = new PermissionChecker(context);

        if (Build.VERSION.SDK_INT > 22) { // marshmallow
            if (!checker.hasWriteStoragePermission()) {
                ContentValues item = new ContentValues();
                item.put("title", context.getString(R.string.permission_write_storage));
                item.put("description", context.getString(R.string.permission_write_storage_descr));
                item.put("success", false);
                item.put("type", 11);
                items.add(item);
            }
            if (!checker.hasPhoneStatePermission()) {
                ContentValues item = new ContentValues();
                item.put("title", context.getString(R.string.permission_read_phone_state));
                item.put("description", context.getString(R.string.permission_read_phone_state_descr));
                item.put("success", false);
                item.put("type", 11);
                items.add(item);
            }
            if (!checker.hasCallPermission()) {
                ContentValues item = new ContentValues();
                item.put("title", context.getString(R.string.permission_call_phone));
                item.put("description", context.getString(R.string.permission_call_phone_descr));
                item.put("success", false);
                item.put("type", 11);
                items.add(item);
            }
            if (!checker.isCameraGranted()) {
                ContentValues item = new ContentValues();
                item.put("title", context.getString(R.string.permission_camera));
                item.put("description", context.getString(R.string.permission_camera_descr));
                item.put("success", false);
                item.put("type", 11);
                items.add(item);
            }
            if (!checker.isAccountsGranted()) {
                ContentValues item = new ContentValues();
                item.put("title", context.getString(R.string.permission_get_accounts));
                item.put("description", context.getString(R.string.permission_get_accounts_descr));
                item.put("success", false);
                item.put("type", 11);
                items.add(item);
            }
        }

        // Connected
        if (error.payload != null) {
            // Connected means the response payload has a "test" key. A null payload leaves
            // connected false, and a description is added only when the error object reports one.
            connected = error.payload.has("test");
        }
        ContentValues item = new ContentValues();
        item.put("title", context.getString(R.string.test_connected_to_store));
        if (connected) {
            item.put("success", true);
        } else {
            item.put("success", false);

            // error occured
            if (error.hasError()) {
                item.put("description", error.getErrorMessage(context));
            }
        }
        item.put("type", 22);

        items.add(item);

        if (connected) {
            // Assistant Module
            moduleUpToDate = PermissionManager.getInstance().isModuleUpToDate(connection);
            item = new ContentValues();
            item.put("title", context.getString(R.string.test_module_up_to_date));
            if (moduleUpToDate) {
                item.put("success", true);
            } else {
                item.put("success", false);
                item.put("description", context.getString(R.string.available_module_message));
            }
            item.put("type", 33);
            items.add(item);
        }

        FragmentManager fm = getSupportFragmentManager();
        ConnectionTestDialog testResultDialog = (ConnectionTestDialog) fm.findFragmentByTag("TestConnectionResultDialog");
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();

        // A dialog already attached under the tag keeps its rows unless it has none, while its two
        // flags are always refreshed before it is shown.
        if (testResultDialog == null) {
            ConnectionTestDialog resultDialog = new ConnectionTestDialog();
            resultDialog.results = items;
            resultDialog.allowInstructions = connected;

            resultDialog.testing = moduleUpToDate;
            ft.add(resultDialog, "TestConnectionResultDialog");
        } else {
            if (testResultDialog.results == null || testResultDialog.results.size() <= 0) {
                testResultDialog.results = items;
            }
            testResultDialog.allowInstructions = connected;
            testResultDialog.testing = moduleUpToDate;

            ft.show(testResultDialog);
        }

        ft.commitAllowingStateLoss();
    }

    @Override
    public void onColorsSelected(String colorsJson) {
        connection.statusColors = colorsJson;
    }

    /**
     * A non-null, non-empty code string ticks the order-status box, and anything else clears it.
     * That change goes through the box's checked listener, which can tick it back and reopen the
     * dialog. The codes are stored afterwards, and a null here becomes "" on the next sync.
     */
    @Override
    public void onResult(String statusCodes) {
        if(statusCodes != null && !statusCodes.isEmpty()) {
            chbxPushNotif_OrderStatuses.setChecked(true);
        } else {
            chbxPushNotif_OrderStatuses.setChecked(false);
        }

        connection.pushStatuses = statusCodes;
    }

    //
    // Supporting Methods
    //

    void setLoading(boolean loading
    ){
        // While loading, both spinners are disabled and the progress overlay is shown; passing
        // false reverses all three.
        spinnerStoreGroups.setEnabled(!loading);
        spinnerStoreGroups.setClickable(!loading);

        spinnerStoreGroupsCurrencies.setEnabled(!loading);
        spinnerStoreGroupsCurrencies.setClickable(!loading);

        RelativeLayout progressbarLayout = (RelativeLayout) findViewById(R.id.progress_bar_layout);
        progressbarLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    //
    // Bridge Connectivity
    //

    final void onRefreshConnected() {
        // Rebuilds both spinners from what the local tables hold now.
        loadStoreGroupSpinner();
        loadCurrencySpinner();
    }

    final void onSyncConnected() {
        // Starts a StoreLoadTask for this activity with false as its flag.
        new StoreLoadTask(this, false).execute();
    }

    final String getTitleFunction() {
        // Names the request to send: get_store_title when the title box is ticked, test_config
        // otherwise.
        return chbxGetTitle.isChecked() ? "get_store_title" : "test_config";
    }

    //
    // Store Groups Methods
    //

    void fillStores(JSONArray array){
        // Fills the store spinner straight from a server array without touching the database. Slot
        // 0 is always the "all stores" entry with value -1, and server items follow at i + 1, so
        // two stores give three entries. The current selection position is kept, and an empty
        // array leaves the spinner as it was.
        if (array.length() > 0) {
            int count = array.length();
            NamedValue[] items = createStoreGroupItems(count + 1);
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject objItem = array.getJSONObject(i);
                    items[i + 1] = new NamedValue(objItem.get("name").toString(), objItem.get("store_id").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            setupStoreGroupSpinner(items, spinnerStoreGroups.getSelectedItemPosition());
        }
    }

    /**
     * Replaces the cached groups for this connection: all its rows are deleted, then the parsed
     * ones are inserted with an empty website, and rows missing store_id or name are skipped. The
     * spinner is then rebuilt from the table so the stored selection comes back.
     */
    void updateStores(JSONArray array) {
        List<ContentValues> itemsList = new ArrayList<ContentValues>();

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject objItem = array.getJSONObject(i);

                ContentValues item = new ContentValues();
                item.put("conn_id", connection.id);
                item.put("group_id", objItem.getString("store_id"));
                item.put("name", objItem.getString("name"));
                item.put("website", "");

                itemsList.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        StoreGroupDao storeGroupDao = new StoreGroupDao(context);
        storeGroupDao.deleteStoreGroups(connection.id);
        storeGroupDao.insertStoreGroups(itemsList);

        loadStoreGroupSpinner();
    }

    /**
     * Leaves only the "all stores" entry, selected.
     */
    final void showEmptyStoreGroups(){
        setupStoreGroupSpinner(createStoreGroupItems(1), 0);
    }

    /**
     * Allocates an array with the "all stores" entry (value -1) in slot 0 and leaves the other
     * slots for the caller to fill.
     */
    private NamedValue[] createStoreGroupItems(int length){
        NamedValue[] items = new NamedValue[length];
        Resources res = getResources();
        items[0] = new NamedValue(res.getString(R.string.str_all_stores), "-1");

        return items;
    }

    /**
     * Builds the store spinner from the cached groups and selects the one matching the stored
     * store_group_id. With groups 5 and 8 and a stored id of 8, the entries are all stores, 5 and
     * 8, and position 2 is selected. No match, or no stored id, leaves position 0.
     */
    private void loadStoreGroupSpinner(){

        int selected_pos = 0;

        StoreGroupDao groupDao = new StoreGroupDao(context);
        List<ContentValues> items = groupDao.getStoreGroups(connection.id);

        NamedValue[] spinnerData = createStoreGroupItems(1);

        StoreDao storeDao = new StoreDao(context);
        HashMap<String, String> storeMap = storeDao.getStoreMap(connection.id);

        int storeGroupId = 0;
        if (storeMap != null) {
            String storeGroupIdStr = storeMap.get("store_group_id");
            if (storeGroupIdStr != null && !storeGroupIdStr.equals("")) {
                storeGroupId = AppUtils.parseInt(storeGroupIdStr);
            }
        }

        if (items != null && items.size() > 0) {
            spinnerData = createStoreGroupItems(items.size() + 1);

            for (int i = 0; i < items.size(); i++) {
                ContentValues item = items.get(i);
                String itemId = item.get("group_id").toString();
                spinnerData[i + 1] = new NamedValue(item.get("name").toString(), itemId);

                if (storeGroupId == AppUtils.parseInt(itemId)) {
                    selected_pos = i + 1;
                }
            }
        }

        setupStoreGroupSpinner(spinnerData, selected_pos);
    }

    /**
     * Every rebuild ends with a sync, so connection.storeGroupId follows whatever the new spinner
     * selects.
     */
    private void setupStoreGroupSpinner(NamedValue[] spinnerData, int selected_pos){
        ArrayAdapter<NamedValue> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerData);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStoreGroups.setAdapter(adapter);
        spinnerStoreGroups.setSelection(selected_pos);

        updateConnectionFromFields();
    }

    /**
     * Returns the value of the selected entry, reading a position of -1 (nothing selected) as the
     * first entry. It returns null when there is no adapter or the adapter is empty.
     */
    final String getStoreId() {
        String groupId = null;
        ArrayAdapter adapter = (ArrayAdapter) spinnerStoreGroups.getAdapter();
        if (adapter != null && adapter.getCount() > 0) {
            int selected_position = spinnerStoreGroups.getSelectedItemPosition();
            if (selected_position <= -1) {
                selected_position = 0;
            }
            NamedValue item = (NamedValue) adapter.getItem(selected_position);
            groupId = item == null ? null : item.getValue();
        }
        return groupId;
    }

    /**
     * Same lookup for the currency spinner, so the result is a currency code, "base_currency" or
     * "not_set".
     */
    private String getSelectedCurrencyCode() {
        String currencyCode = null;
        ArrayAdapter adapter = (ArrayAdapter) spinnerStoreGroupsCurrencies.getAdapter();
        if (adapter != null && adapter.getCount() > 0) {
            int selected_position = spinnerStoreGroupsCurrencies.getSelectedItemPosition();
            if (selected_position <= -1) {
                selected_position = 0;
            }
            NamedValue item = (NamedValue) adapter.getItem(selected_position);
            currencyCode = item == null ? null : item.getValue();
        }
        return currencyCode;
    }


    //
    // Currency Spinner Methods
    //

    void fillCurrencies(JSONArray array){
        // Fills the currency spinner from a server array after repeated codes are removed. The
        // layout is fixed: slot 0 is "not specified" (not_set), slot 1 is the base currency, and
        // unique currencies start at slot 2, so three unique codes give five entries. The current
        // selection position is kept, and an empty array changes nothing.
        if (array.length() > 0) {
            JSONArray items = uniqueByCode(array);
            int count = items.length();
            createCurrencyItems(count + 1);

            int offset = 1;
            NamedValue[] spinnerData = createCurrencyItems(count + 1 + offset);

            Resources res = getResources();
            spinnerData[1] = new NamedValue(res.getString(R.string.str_base_currency), "base_currency");

            for (int i = 0; i < items.length(); i++) {
                try {
                    JSONObject objItem = items.getJSONObject(i);
                    spinnerData[i + 1 + offset] = new NamedValue(objItem.get("name").toString(), objItem.get("code").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            setupCurrencySpinner(spinnerData, spinnerStoreGroupsCurrencies.getSelectedItemPosition());
        }
    }

    /**
     * Removes repeated codes, replaces the cached currencies for this connection (delete, then
     * insert), and rebuilds the spinner from the table so the stored currency is selected again.
     */
    final void saveCurrencies(JSONArray array) {
        List<ContentValues> itemsList = new ArrayList<ContentValues>();

        JSONArray items = uniqueByCode(array);
        for (int i = 0; i < items.length(); i++) {
            try {
                JSONObject objItem = items.getJSONObject(i);

                ContentValues item = new ContentValues();

                item.put("conn_id", connection.id);
                item.put("code", objItem.getString("code"));
                item.put("name", objItem.getString("name"));

                itemsList.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        CurrencyDao currencyDao = new CurrencyDao(context);
        currencyDao.deleteCurrencies(connection.id);
        currencyDao.insertCurrencies(itemsList);
        loadCurrencySpinner();
    }

    final void showEmptyCurrencies() {
        setupCurrencySpinner(createCurrencyItems(1), 0);
    }

    /**
     * Allocates an array with the "not specified" entry (value not_set) in slot 0.
     */
    private NamedValue[] createCurrencyItems(int length){
        NamedValue[] items = new NamedValue[length];
        Resources res = getResources();
        items[0] = new NamedValue(res.getString(R.string.str_not_specified), "not_set");

        return items;
    }

    /**
     * Builds the currency spinner from the cached rows and selects the stored currency.
     * "base_currency" selects slot 1, and a matching code selects its slot at i + 2, so rows USD
     * and EUR with EUR stored select position 3. Without cached rows only "not specified" is
     * offered, and an unmatched value leaves position 0.
     */
    private void loadCurrencySpinner(){

        int selected_pos = 0;

        CurrencyDao currencyDao = new CurrencyDao(context);
        List<ContentValues> items = currencyDao.getCurrencies(connection.id);

        NamedValue[] spinnerData = createCurrencyItems(1);

        StoreDao storeDao = new StoreDao(context);
        HashMap<String, String> storeMap = storeDao.getStoreMap(connection.id);

        String currency = "";
        if (storeMap != null) {
            String storeDefaultCurrency = storeMap.get("currency");
            if (storeDefaultCurrency != null && !storeDefaultCurrency.equals("")) {
                currency = storeDefaultCurrency;
            }
        }

        if (items != null && items.size() > 0) {
            spinnerData = createCurrencyItems(items.size() + 2);
            spinnerData[1] = new NamedValue(getResources().getString(R.string.str_base_currency), "base_currency");
            if (currency.equals("base_currency")) {
                selected_pos = 1;
            }
            for (int i = 0; i < items.size(); i++) {
                ContentValues item = items.get(i);
                String itemCode = item.getAsString("code");
                spinnerData[i + 2] = new NamedValue(item.getAsString("name"), itemCode);
                if (currency.equals(itemCode)) {
                    selected_pos = i + 2;
                }
            }
        }

        setupCurrencySpinner(spinnerData, selected_pos);
    }

    /**
     * As with the store spinner, the sync afterwards copies the selected code into
     * connection.currency.
     */
    private void setupCurrencySpinner(NamedValue[] spinnerData, int selected_pos){
        ArrayAdapter<NamedValue> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerData);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStoreGroupsCurrencies.setAdapter(adapter);
        spinnerStoreGroupsCurrencies.setSelection(selected_pos);

        updateConnectionFromFields();
    }

    /**
     * Keeps the first object for each code in the original order, so codes USD, EUR, USD yield
     * USD, EUR. An object missing code or name throws inside the loop and is left out.
     */
    private JSONArray uniqueByCode(JSONArray array) {
        JSONArray result = new JSONArray();
        HashMap<String, String> map = new HashMap<>();

        int counter = 0;
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject objItem = array.getJSONObject(i);
                if (!map.containsKey(objItem.getString("code"))) {
                    map.put(objItem.getString("code"), objItem.getString("name"));
                    result.put(counter, objItem);
                    counter++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    //
    // Listeners
    //

    private View.OnClickListener detectTypeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Detect the connection type of the store
            detectConnectionType();
        }
    };

    /*
     * Test UI Components
     */
    private View.OnClickListener testListener = new View.OnClickListener() {

        // Validation runs before the sync and the task, so an empty URL shows an error and starts
        // nothing. The task is kept in connectionTask so onDestroy can cancel it.
        @Override
        public void onClick(View v) {
            if (isInputValid()) {
                updateConnectionFromFields();
                connectionTask = new ConnectionTask(ConnectionConfigActivity.this, ConnectionTask.CONN_TASK_TEST);
                connectionTask.execute();
            }
        }
    };

    /**
     * Shows the push settings dialog, reusing one already attached under the PushSettings tag.
     */
    private View.OnClickListener pushSoundListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shows Push Notifications Dialog
            FragmentManager fm = getSupportFragmentManager();
            Fragment dialog = fm.findFragmentByTag("PushSettings");
            android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();

            if (dialog == null) {
                PushSettingsDialog pushSettingsDialog = new PushSettingsDialog();
                ft.add(pushSettingsDialog, "PushSettings");
            } else {
                ft.show(dialog);
            }

            ft.commitAllowingStateLoss();
        }
    };

    /*
     * Save UI Components
     */
    private View.OnClickListener saveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Saving also needs a valid URL; saveConnection then writes the row and finishes the
            // activity.
            if (isInputValid()) {
                saveConnection();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Each task still held in these fields is cancelled with interruption allowed before the
        // activity is torn down.
        if (connectionTask != null) {
            connectionTask.cancel(true);
        }
        if (storeLoadTask != null) {
            storeLoadTask.cancel(true);
        }
        if (saveTitleTask != null) {
            saveTitleTask.cancel(true);
        }

        if (titleUpdateTask != null) {
            titleUpdateTask.cancel(true);
        }

        super.onDestroy();
    }

}
