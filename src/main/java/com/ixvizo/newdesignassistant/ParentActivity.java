/*
 * Base for the assistant's screens. It keeps the drawer's list of store connections, the
 * per-section bottom bars and the section fragments in step with the selected connection. onCreate
 * starts the billing checkout, applies the language, migrates the legacy database and listens for
 * connectivity changes. When a connection is selected it also starts a version fetch and a daily
 * cache clear. initDrawerViews looks views up by id, so the layout must already be inflated.
 * updateConnectionList and setDrawerExpanded use its fields without null checks. refreshFragments
 * finds each section fragment by tag and either clears or reloads it.
 */
package com.ixvizo.newdesignassistant;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Arastta.MobileAssistant.R;
import com.github.orangegangsters.lollipin.lib.PinCompatActivity;
import com.ixvizo.newdesignassistant.abandoned_carts.AbandonedCartsFragment;
import com.ixvizo.newdesignassistant.connection.ConnectionListAdapter;
import com.ixvizo.newdesignassistant.connection.ConnectionSettings;
import com.ixvizo.newdesignassistant.connection.StoreListItem;
import com.ixvizo.newdesignassistant.customers.CustomersListFragment;
import com.ixvizo.newdesignassistant.dashboard.DashboardFragment;
import com.ixvizo.newdesignassistant.database.StoreDao;
import com.ixvizo.newdesignassistant.fragments.MenuFragment;
import com.ixvizo.newdesignassistant.orders.OrdersFragment;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;
import com.ixvizo.newdesignassistant.products.ProductsFragment;
import com.ixvizo.newdesignassistant.util.CommonSettings;
import com.ixvizo.newdesignassistant.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public abstract class ParentActivity extends PinCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Static, so every instance shares it. searchDashboard and refreshDashboard use it to find the
     * current MenuFragment.
     */
    public static String currentFragmentTag = "dashboardFragment";
    boolean skipNextBroadcast = true;
    /**
     * Built when the instance is constructed, so MainApp's billing client must exist before
     * onCreate. onCreate starts it before bindPresenter asks it for inventory.
     */
    protected final org.solovyev.android.checkout.ActivityCheckout presenter = org.solovyev.android.checkout.Checkout.forActivity(this, MainApp.getInstance().getBillingClient());
    /**
     * Id of the last connection refreshFragments saw; -1 means none. onCreate sets it when a
     * connection exists, so the first refresh with that same id leaves the toolbar title alone.
     */
    int currentConnectionId = -1;
    Context context;
    Activity activity;
    LinearLayout bottomBar;
    LinearLayout ordersBottomBar;
    LinearLayout customersBottomBar;
    LinearLayout productsBottomBar;
    LinearLayout abandonedCartsBottomBar;
    TextView connectionTitleView;
    TextView connectionIdView;
    ImageView connectionToggleIcon;
    NavigationView navigationView;
    ListView connectionList;
    LinearLayout drawerBottom;
    RelativeLayout addConnectionItem, editConnectionItem, deleteConnectionItem;
    RelativeLayout preferenceItem;
    DrawerLayout drawerLayout;
    ToggleButton drawerToggle;
    RelativeLayout drawerHeaderLayout;
    ConnectionListAdapter connectionAdapter;
    TextView toolbarTitle;
    // Network state receiver
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(ParentActivity.this);
    
    View.OnClickListener buttonClickListener = new MenuButtonClickListener(ParentActivity.this);

    /**
     * Static; each onCreate overwrites it with the newest instance.
     */
    public static Context activityContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All three fields hold this same instance.
        context = this;
        activityContext = this;
        activity  = this;

        // The checkout must be started before bindPresenter loads inventory through it.
        presenter.start();
        bindPresenter();

        // Check and apply language
        CommonSettings.getInstance().applyLanguage();
        // refreshFragments looks fragments up through this manager held by MainApp, not through
        // the activity.
        MainApp.getInstance().setFragmentManager(getSupportFragmentManager());

        // Runs on every onCreate, before the receiver is registered and the current connection is
        // read.
        StoreDao dao = new StoreDao(context);
        dao.migrateLegacyDatabase();

        // Check network state
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // With no current connection, neither the version fetch nor the cache clear runs, and
        // currentConnectionId stays -1.
        if (MainApp.getInstance().getCurrentConnection() != null) {
            currentConnectionId = MainApp.getInstance().getCurrentConnection().id;

            // Start startup task
            runStartupTask();
            // It is called only here, inside the null check, since it reads the current
            // connection's id.
            clearCacheIfNeeded();
        }
    }

    /**
     * The loaded inventory is delivered to PresenterCallback.
     */
    void bindPresenter() {
        presenter.loadInventory().whenLoaded(new PresenterCallback(this));
    }

    public abstract void selectPage(int page);

    public abstract void setLoading(boolean mode);

    public abstract void refreshData();

    /**
     * Any of these ids may be missing from the layout, so updateBottomBar checks each one for
     * null.
     */
    public void findBottomBars() {
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        ordersBottomBar = (LinearLayout) findViewById(R.id.orders_bottom_bar_layout);
        customersBottomBar = (LinearLayout) findViewById(R.id.customers_bottom_bar_layout);
        productsBottomBar = (LinearLayout) findViewById(R.id.products_bottom_bar_layout);
        abandonedCartsBottomBar = (LinearLayout) findViewById(R.id.abandoned_carts_bottom_bar_layout);
    }

    /**
     * Maps a page index to the bottom bars. 0 hides the whole bar; 1 shows orders, 2 customers, 3
     * or 5 products and 4 abandoned carts. Any other value, such as 6, shows the bar with every
     * section bar hidden.
     */
    public void updateBottomBar(int page_position) {
        if (page_position == 0) {
            if (bottomBar != null)
                bottomBar.setVisibility(View.GONE);
        } else if (bottomBar != null) {
            // Translation, scale and alpha return to their defaults, so the bar shows at full size
            // and opacity even if they were changed before.
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.setTranslationY(0);
            bottomBar.setScaleX(1f);
            bottomBar.setScaleY(1f);
            bottomBar.setAlpha(1f);
        }

        if (ordersBottomBar != null)
            ordersBottomBar.setVisibility((page_position == 1) ? View.VISIBLE : View.GONE);

        if (customersBottomBar != null)
            customersBottomBar.setVisibility((page_position == 2) ? View.VISIBLE : View.GONE);

        if (productsBottomBar != null)
            productsBottomBar.setVisibility((page_position == 3 || page_position == 5) ? View.VISIBLE : View.GONE);

        if (abandonedCartsBottomBar != null)
            abandonedCartsBottomBar.setVisibility((page_position == 4) ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs the drawer layout inflated. It ends by filling the connection list with firstRun true,
     * which shows the no-connections dialog when there is no current connection.
     */
    public void initDrawerViews() {
        // Init drawer menu
        navigationView = (NavigationView) findViewById(R.id.drawer_menu);
        // The abandoned-cart item starts hidden; only showAbandonedCarts makes it visible again.
        navigationView.getMenu().findItem(R.id.item_abandoned_cart).setVisible(false);

        // Init connection list view
        connectionList = (ListView) findViewById(R.id.lst_menu_connections);

        // Set header data
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // The header comes from navigation_view, a different view from the drawer_menu held in the
        // navigationView field.
        View headerLayout = navigationView.getHeaderView(0);

        // Init drawer header views
        connectionTitleView = (TextView) headerLayout.findViewById(R.id.head_connection_title);
        connectionIdView = (TextView) headerLayout.findViewById(R.id.head_connection_id);
        connectionToggleIcon = (ImageView) headerLayout.findViewById(R.id.connection_toggle);
        drawerToggle = (ToggleButton) headerLayout.findViewById(R.id.toggle_button_drawer);
        drawerHeaderLayout = (RelativeLayout) headerLayout.findViewById(R.id.drawer_header_layout);

        // Init header click listener
        headerLayout.findViewById(R.id.connection_header).setOnClickListener(new ConnectionHeaderClickListener(ParentActivity.this));

        // Attached only while the app is not two-pane. Once set, the listener stays on the header.
        if (!MainApp.getInstance().isTwoPane())
            headerLayout.findViewById(R.id.header_connection_item_layout).setOnClickListener(new HeaderItemClickListener(this));

        drawerToggle.setOnClickListener(new ToggleClickListener(ParentActivity.this));

        // Prepare drawer bottom view
        drawerBottom = (LinearLayout) findViewById(R.id.navigation_drawer_bottom);

        // Add menu items
        addConnectionItem = (RelativeLayout) findViewById(R.id.conn_item_add);
        editConnectionItem = (RelativeLayout) findViewById(R.id.conn_item_edit);
        deleteConnectionItem = (RelativeLayout) findViewById(R.id.conn_item_del);
        preferenceItem = (RelativeLayout) findViewById(R.id.preference_menu_item);

        // Apply click listeners
        addConnectionItem.setOnClickListener(buttonClickListener);
        editConnectionItem.setOnClickListener(buttonClickListener);
        deleteConnectionItem.setOnClickListener(buttonClickListener);
        preferenceItem.setOnClickListener(buttonClickListener);

        updateConnectionList(true);
    }

    /**
     * Abandoned carts are shown once the current connection is connected with a module that the app
     * accepts; with no connection, no answer or a module that is too old they stay hidden.
     */
    public void showAbandonedCarts(boolean connected) {
        ConnectionSettings connection = MainApp.getInstance().getCurrentConnection();
        boolean shown = connected && connection != null && PermissionManager.getInstance().isModuleUpToDate(connection);
        navigationView.getMenu().findItem(R.id.item_abandoned_cart).setVisible(shown);
        // The md_abandoned_carts button is optional in the layout; when it is present it follows
        // the same flag as the menu item.
        View cartsButton = findViewById(R.id.md_abandoned_carts);
        if (cartsButton != null)
            cartsButton.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * Puts the date period (its spinner index and, for a custom range, its bounds in epoch millis)
     * into a section's arguments, where the section reads it when its view is created.
     */
    static void putPeriod(Bundle args, int dateFilter, long dateFrom, long dateTo) {
        args.putInt("date_filter", dateFilter);
        args.putLong("date_filter_from", dateFrom);
        args.putLong("date_filter_to", dateTo);
    }

    public void setDateRangeText(TextView dateRangeText, long startDateValue, long endDateValue) {
        String startDate, endDate;
        // The pattern gives the day without a leading zero, the short month name in the default
        // locale and a four-digit year. The two ends are joined by a dash with two spaces on each
        // side.
        SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

        Calendar rangeDate = new GregorianCalendar();
        rangeDate.setTimeInMillis(startDateValue);
        startDate = formatter.format(rangeDate.getTime());

        rangeDate.setTimeInMillis(endDateValue);
        endDate = formatter.format(rangeDate.getTime());

        dateRangeText.setText(startDate + "  —  " + endDate);
    }

    /**
     * firstRun false keeps the no-connections dialog from showing; each found fragment is then
     * cleared.
     */
    public void refreshFragmentsDisconnected() {
        updateConnectionList(false);
        refreshFragments(true);
    }

    /**
     * Same list refresh, then each found fragment reloads and a version fetch starts.
     */
    public void refreshFragmentsConnected() {
        updateConnectionList(false);
        refreshFragments(false);
    }

    /**
     * Rebuilds the drawer connection list from StoreDao and marks the current connection. Example:
     * stores with ids 3, 7 and 9 and current id 7 give selectedPosition 1, the titles of store 7
     * and row 1 checked. If no id matches, row 0 is checked while the titles keep their earlier
     * text.
     */
    public void updateConnectionList(boolean firstRun) {
        ConnectionSettings connection = MainApp.getInstance().getCurrentConnection();

        if (connection == null) {
            editConnectionItem.setVisibility(View.GONE);
            deleteConnectionItem.setVisibility(View.GONE);

            connectionTitleView.setText(getResources().getString(R.string.conn_error_no_connections));
            if (toolbarTitle != null) toolbarTitle.setText(getResources().getString(R.string.conn_error_no_connections));
            connectionIdView.setVisibility(View.GONE);

            connectionList.setAdapter(null);

            // Only the first run prompts the user to add a connection; later calls just reset the
            // views.
            if (firstRun) showNoConnectionsDialog();
            return;
        }

        connectionIdView.setVisibility(View.VISIBLE);

        // Edit and delete are shown here only while the drawer is expanded; when it is collapsed
        // their visibility is left as it is.
        if (drawerToggle.isChecked()) {
            editConnectionItem.setVisibility(View.VISIBLE);
            deleteConnectionItem.setVisibility(View.VISIBLE);
        }

        int selectedPosition = 0;
        int i = 0;

        StoreDao dao = new StoreDao(context);
        ArrayList<StoreListItem> entries = dao.getStores();

        while (i < entries.size()) {
            StoreListItem entry = entries.get(i);

            // The entry id is compared with the connection id. If ids repeat, the last match
            // sets selectedPosition.
            if (connection.id == entry.getId()) {
                MainApp.getInstance().selectConnection(entry.getId());
                connectionTitleView.setText(entry.getTitle());
                if (toolbarTitle != null) toolbarTitle.setText(entry.getTitle());
                connectionIdView.setText(getResources().getString(R.string.connection_id) + ": " + entry.getId());

                selectedPosition = i;
            }

            i++;
        }

        // A new adapter is made on every call, so the list shows the rows StoreDao returned just
        // now.
        connectionAdapter = new ConnectionListAdapter(context, R.layout.connection_item, entries);
        connectionList.setAdapter(connectionAdapter);

        connectionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        connectionList.setDividerHeight(0);
        connectionList.setOnItemClickListener(this);
        connectionList.setOnLongClickListener(new ConnectionLongClickListener(ParentActivity.this));

        // The ListView and the adapter each track the selected row, so both are set.
        connectionList.setItemChecked(selectedPosition, true);
        connectionAdapter.setSelectedPosition(selectedPosition);
    }

    /**
     * fullMode is passed through to DeleteConfirmListener. Dismissing with back runs neither
     * button.
     */
    public void confirmDelete(boolean fullMode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.str_confirmation));
        builder.setMessage(getResources().getString(R.string.del_confirmation_text));
        builder.setPositiveButton(getResources().getString(R.string.positive_button), new DeleteConfirmListener(ParentActivity.this, fullMode));
        builder.setNegativeButton(getResources().getString(R.string.negative_button), new CancelListener(ParentActivity.this));
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        view.setSelected(true);
        connectionAdapter.setSelectedPosition(position);
        connectionAdapter.notifyDataSetChanged();

        StoreListItem entry = connectionAdapter.getConnection(position);
        MainApp.getInstance().selectConnection(entry.getId());

        PreferenceController preferences = new PreferenceController(getApplicationContext());
        preferences.putInt("current_connection", entry.getId());

        connectionTitleView.setText(entry.getTitle());
        connectionIdView.setText(getResources().getString(R.string.connection_id) + ": " + entry.getId());
    }

    /**
     * Shows the drawer mode that matches the toggle's checked state.
     */
    void toggleDrawer() {
        if (drawerToggle.isChecked()) {
            setDrawerExpanded(true);
        } else {
            setDrawerExpanded(false);
        }
    }

    /**
     * Collapsed shows the menu and hides the connection list and its bottom actions; expanded does
     * the reverse. The toggle is set to match, so callers need not change it themselves.
     */
    public void setDrawerExpanded(boolean expanded) {
        if (!expanded) {
            drawerToggle.setChecked(false);
            connectionToggleIcon.setImageResource(R.drawable.ic_action_navigation_arrow_drop_down);
            navigationView.setVisibility(View.VISIBLE);
            connectionList.setVisibility(View.GONE);
            drawerBottom.setVisibility(View.GONE);
            return;
        }

        drawerToggle.setChecked(true);
        connectionToggleIcon.setImageResource(R.drawable.ic_action_navigation_arrow_drop_up);
        navigationView.setVisibility(View.GONE);
        connectionList.setVisibility(View.VISIBLE);
        drawerBottom.setVisibility(View.VISIBLE);

        // Without a selected connection, only the add item stays visible.
        if (MainApp.getInstance().getCurrentConnection() == null) {
            editConnectionItem.setVisibility(View.GONE);
            deleteConnectionItem.setVisibility(View.GONE);
        } else {
            editConnectionItem.setVisibility(View.VISIBLE);
            deleteConnectionItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true means disconnected, and each found fragment clears its data. false makes each one
     * reload. Fragments not in the manager are skipped. The toolbar shows the username only when
     * the id differs from the last one seen.
     */
    protected void refreshFragments(boolean disconnected) {
        if (MainApp.getInstance().getCurrentConnection() != null) {
            // Example: a last id of 3 and a current id of 5 put the username in the toolbar and
            // store 5. A repeat call with 5 leaves the title alone.
            if (currentConnectionId != MainApp.getInstance().getCurrentConnection().id) {
                if (toolbarTitle != null) toolbarTitle.setText(MainApp.getInstance().getCurrentConnection().username);

                currentConnectionId = MainApp.getInstance().getCurrentConnection().id;
            }
        } else {
            currentConnectionId = -1;
        }

        // Abandoned carts follow the connection: a reload checks its module version again.
        if (disconnected) {
            showAbandonedCarts(false);
        } else {
            // A reload starts a new version fetch; a disconnect hides abandoned carts at once.
            runStartupTask();
        }

        // The reload flag is cleared on every refresh. TwoPaneDrawerItemListener sets it
        // again when orders is opened while a title is set.
        MainApp.getInstance().setReloadPending(false);

        // onCreate stored this manager in MainApp.
        FragmentManager fm = MainApp.getInstance().getFragmentManager();

        // This literal is currentFragmentTag's starting value; keep the two in step.
        DashboardFragment frgDashboard = (DashboardFragment) fm.findFragmentByTag("dashboardFragment");
        // Each fragment is handled only if the manager finds it by the tag it was added with.
        if (frgDashboard != null) {
            if (disconnected) {
                frgDashboard.clearStats();
            } else {
                frgDashboard.onRefreshClick();
            }
        }

        OrdersFragment frgOrders = (OrdersFragment) fm.findFragmentByTag("ordersFragment");
        if (frgOrders != null) {
            if (disconnected) {
                frgOrders.clearOrders();
            } else {
                frgOrders.onRefreshClick();
            }
        }

        CustomersListFragment frgCustomers = (CustomersListFragment) fm.findFragmentByTag("customersFragment");
        if (frgCustomers != null) {
            if (disconnected) {
                frgCustomers.resetList();
            } else {
                frgCustomers.onRefreshClick();
            }
        }

        ProductsFragment frgProducts = (ProductsFragment) fm.findFragmentByTag("productsFragment");
        if (frgProducts != null) {
            if (disconnected) {
                frgProducts.resetList();
            } else {
                frgProducts.onRefreshClick();
            }
        }

        AbandonedCartsFragment frgAbandonedCarts = (AbandonedCartsFragment) fm.findFragmentByTag("abandonedCartFragment");
        if (frgAbandonedCarts != null) {
            if (disconnected) {
                frgAbandonedCarts.clearSummary();
            } else {
                frgAbandonedCarts.onRefreshClick();
            }
        }
    }

    /**
     * A null query is ignored. An empty string is passed through, which is how each search close listener
     * clears the search.
     */
    void searchDashboard(String query) {
        // Uses the activity's own fragment manager with the static tag. The cast throws if the
        // tagged fragment is not a MenuFragment.
        MenuFragment fragment = (MenuFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
        if (fragment != null && query != null) {
            fragment.setSearchText(query);
        }
    }

    /**
     * Resets the current MenuFragment, found the same way as in searchDashboard; nothing happens
     * if none is found.
     */
    void refreshDashboard() {
        MenuFragment fragment = (MenuFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
        if (fragment != null) {
            fragment.reset();
        }
    }

    /**
     * Only a positive button is offered; dismissing with back leaves no connection selected.
     */
    public void showNoConnectionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(getResources().getString(R.string.conn_error_no_connections));
        builder.setPositiveButton(getResources().getString(R.string.add_new_connection), new AddConnectionListener(ParentActivity.this));
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Any exception from creating or starting the fetch is caught and dropped, so callers
     * continue.
     */
    private void runStartupTask() {
        try {
            FetchVersionTask startupTask = new FetchVersionTask(ParentActivity.this);
            startupTask.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Clears Ion's response cache and cancels its pending requests. The key is per connection id:
     * connection 4 uses last_clear_cache_4. When isSavedDateToday reports today for that key, it
     * returns first. Any exception is caught and dropped, and then no new date is saved.
     */
    private void clearCacheIfNeeded() {
        try {
            CommonSettings appSettings = CommonSettings.getInstance();
            if (appSettings.isSavedDateToday("last_clear_cache_" + MainApp.getInstance().getCurrentConnection().id))
                return;

            com.koushikdutta.ion.Ion.getDefault(getApplicationContext()).configure().getResponseCache().clear();
            com.koushikdutta.ion.Ion.getDefault(getApplicationContext()).cancelAll();

            PreferenceController preferences = new PreferenceController(getApplicationContext());

            // The Calendar is set to now, so dateLong is the current time in epoch millis.
            Calendar dateCal = Calendar.getInstance();
            dateCal.setTime(new Date());

            long dateLong = dateCal.getTimeInMillis();

            preferences.putLong("last_clear_cache_" + MainApp.getInstance().getCurrentConnection().id, dateLong);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(connectivityReceiver);

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.log("onActivityResult: " + requestCode + " || " + resultCode);

        // 2222 and 2223 refresh only the connection list; 2224 also reloads the fragments. A
        // non-OK result or any other code does nothing.
        if (requestCode == 2222 && resultCode == Activity.RESULT_OK) {
            updateConnectionList(false);
        }

        if (requestCode == 2223 && resultCode == Activity.RESULT_OK) {
            updateConnectionList(false);
        }

        if (requestCode == 2224 && resultCode == Activity.RESULT_OK) {
            refreshFragmentsConnected();
        }
    }
}
