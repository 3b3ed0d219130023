/*
 * Shows the current connection's customers as a list that loads 25 rows per page, with
 * pull-to-refresh, endless scrolling and filter, search and sort options. loadCustomers builds a
 * get_customers request from the date range, search text, orders-only flag and sort option, and
 * starts a CustomersLoadTask, which calls back onCustomersLoaded to append the parsed rows to the
 * shared customers list. CustomersScrollListener reads and writes the paging fields (page,
 * loadingMore, loadedCount, totalCount) to ask for later pages. Every filter, sort or account
 * change goes through onRefreshClick, which restarts paging, clears the list and asks for page 1.
 * onActivityCreated must run before any load, because it creates the list, adapter and layout
 * manager that the task and the listeners use.
 */
package com.ixvizo.newdesignassistant.customers;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.google.gson.Gson;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.PermissionManager;
import com.ixvizo.newdesignassistant.TwoPaneActivity;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.fragments.MenuFragment;
import com.ixvizo.newdesignassistant.sorting.SortOption;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;
import com.ixvizo.newdesignassistant.util.CommonSettings;
import com.ixvizo.newdesignassistant.util.AppUtils;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;
import com.ixvizo.newdesignassistant.util.Logger;
import android.support.v7.widget.DividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomersListFragment extends MenuFragment {
    /**
     * Owned by this fragment and handed to the adapter in onActivityCreated. CustomersLoadTask
     * appends a null placeholder row here while a later page loads, and parseCustomers appends the
     * parsed rows.
     */
    ArrayList<CustomerModel> customers;
    CustomerListAdapter adapter;

    /**
     * Stays -1 until a connection exists. onHiddenChanged and onRefreshClick compare it with the
     * current connection's id to detect an account switch.
     */
    int accountId = -1;
    /**
     * Custom range bounds as MM/dd/yyyy text. They are used only when dateFilter is 11, and null
     * means that bound is unset.
     */
    String dateFrom, dateTo;
    /**
     * page is the last page number requested. loadCustomers increments it before sending, so after
     * a restart the first request asks for page 1. dateFilter is a date range index, where 11 is
     * the custom from/to range.
     */
    int page, dateFilter = 0;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * loadedCount is the item count the scroll listener saw when it last re-armed. totalCount is
     * the server's customers_count, and paging stops once the list holds that many rows.
     */
    int loadedCount = 0, totalCount;
    /**
     * Stays true while a page is outstanding. The scroll listener clears it once the item count
     * grows past loadedCount.
     */
    boolean loadingMore = true;
    /**
     * The next page is requested when at most this many rows remain below the last visible row.
     */
    int prefetchThreshold = 5;
    LinearLayoutManager layoutManager;
    /**
     * These three counts are overwritten by CustomersScrollListener on each downward scroll.
     */
    int visibleItemCount;
    int firstVisibleItem;
    int totalItemCount;
    /**
     * The most recently started load. loadCustomers checks it to avoid overlapping requests, and
     * restartPaging cancels it.
     */
    private CustomersLoadTask loadTask;
    /**
     * When true, the request carries cust_with_orders=1. FilterApplyListener sets it from the
     * dialog checkbox.
     */
    boolean withOrdersOnly = false;

    /**
     * Sent as search_val only when non-empty. It is dropped when the fragment is hidden.
     */
    String searchQuery;

    View rootView;
    /**
     * Loaded from preferences under this fragment's tag. Its key is sent as sort_by and its
     * direction as order_by.
     */
    SortOption sortOption;

    private int startLocation;

    /**
     * Built on first use and then reused. onActivityCreated drops it so the new activity builds
     * its own.
     */
    AlertDialog customerFilterDialog = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps fields such as accountId, sortOption and the filter state
        // across activity recreation. View-bound objects are rebuilt in onActivityCreated.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Recording the account here lets onHiddenChanged detect a later account switch.
        if (MainApp.getInstance().getCurrentConnection() != null ) {
            accountId = MainApp.getInstance().getCurrentConnection().id;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.customers_list_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            startLocation = bundle.getInt("arg_drawing_start_location", 0);
            dateFilter = bundle.getInt("date_filter", 0);

            // For the custom range (11), the bounds arrive as epoch milliseconds. A missing value
            // or 0 leaves that bound null, and each set bound is formatted as US MM/dd/yyyy text.
            if(dateFilter==11) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                Calendar cal = new GregorianCalendar();

                long dFrom = bundle.getLong("date_filter_from", 0);
                if (dFrom > 0) {
                    cal.setTimeInMillis(dFrom);
                    dateFrom = dateFormat.format(cal.getTime());
                }
                long dTo = bundle.getLong("date_filter_to", 0);
                if (dTo > 0) {
                    cal.setTimeInMillis(dTo);
                    dateTo = dateFormat.format(cal.getTime());
                }
            }

        }

        Log.d("testtest", "dateIndex: "+dateFilter);
        // A sort option kept by the retained instance is not read from preferences again.
        if (sortOption == null) {
            loadSortOption();
        }


        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_primary);
        swipeRefreshLayout.setDistanceToTriggerSync(250);
        // Setup listener
        swipeRefreshLayout.setOnRefreshListener( new CustomersRefreshListener(this) );

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.main_view);
        emptyText = (TextView) rootView.findViewById(android.R.id.empty);

        recyclerView.setHasFixedSize(false);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Set a listener that will be invoked whenever the RecyclerView scrolls
        recyclerView.addOnScrollListener( new CustomersScrollListener(this));

        customers = new ArrayList<CustomerModel>();
        // The filter and sort dialogs belong to the activity they were built for, so a new
        // activity builds its own.
        filterDialog = null;
        customerFilterDialog = null;
        // Create the list adapter and register it with the recycler view.
        adapter = new CustomerListAdapter(context, activity, rootView, customers);
        recyclerView.setAdapter(adapter);

        Intent intent = activity.getIntent();
        // The extra is removed after reading, so a later onActivityCreated with the same intent
        // does not select the customer again. Only positive ids are selected.
        if (intent != null && intent.hasExtra("open_customer_id")) {
            int pushCustomerId = intent.getIntExtra("open_customer_id", 0);
            Logger.log("getIntExtra.pushCustomerId: " + pushCustomerId);
            intent.removeExtra("open_customer_id");
            if (pushCustomerId > 0)
                adapter.setSelectedCustomerId(pushCustomerId);
        }


        // The new list is empty, so paging starts again as on a refresh.
        restartPaging();

        // Requests page 1, because restartPaging has just set page to 0.
        loadCustomers();

    }

    /**
     * Cancels a load still running, so an old page cannot append to the new list. page 0 lets
     * loadCustomers start a new task even if the cancelled one has not finished yet. Setting
     * loadingMore with loadedCount 0 makes the scroll listener re-arm on the first page that
     * arrives.
     */
    private void restartPaging() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        page = 0;
        loadingMore = true;
        loadedCount = 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // optionsMenu comes from the base class and may be null. The filter, sort and search items
        // are shown here, and the ordered-products item is hidden.
        if (optionsMenu != null) {

            // The filter icon reflects withOrdersOnly, but only while this fragment is active.
            if (isFragmentActive()) {
                updateOrdersFilterState();
            }

            MenuItem menuItemFilter = optionsMenu.findItem(R.id.action_filter);
            if (menuItemFilter != null)
                menuItemFilter.setVisible(true);

            MenuItem menuItemOps = optionsMenu.findItem(R.id.action_ordered_products);
            if (menuItemOps != null)
                menuItemOps.setVisible(false);

            MenuItem menuItemSort = optionsMenu.findItem(R.id.action_sorting);
            if (menuItemSort != null)
                menuItemSort.setVisible(true);

            MenuItem menuItem = optionsMenu.findItem(R.id.action_search);
            if (menuItem != null) {
                menuItem.setVisible(true);
                SearchView mSearchView = (SearchView) menuItem.getActionView();
                if (mSearchView != null) {
                    AutoCompleteTextView text = (AutoCompleteTextView) mSearchView.findViewById(R.id.search_src_text);
                    if (text != null){
                        text.setHint(getResources().getString(R.string.hnt_customer_search_value));
                        text.setTextSize(15);
                    }
                }
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Logger.log("onOptionsItemSelected - customers list");
        switch (item.getItemId()) {
            case R.id.action_filter:
                onFilterClick();
                break;

            case R.id.action_sorting:
                onSortClick();
                break;

            case R.id.action_refresh:
                onRefreshClick();
                break;

            // Items not handled here go to the base class. The handled items return true.
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void setEmptyVisible(boolean isEmpty) {
        super.setEmptyVisible(isEmpty);


        // In the two-pane layout, an empty list also hides the detail pane.
        if(isEmpty && MainApp.getInstance().isTwoPane()) {
            ((TwoPaneActivity) activity).hideDetail("customersFragment");
        }
    }

    @Override
    public void setTitleResource(int dateIndex) {
        // Only a changed index reloads. The custom bounds are cleared, so loadCustomers takes the
        // range for the new index from CommonSettings.
        if (dateFilter != dateIndex){
            dateFilter = dateIndex;

            Logger.log("Customer - Refreshed: "+dateIndex);

            dateFrom = null;
            dateTo = null;

            onRefreshClick();
        }
    }

    @Override
    public void setFilterValue(String from, String to) {

        // Both from and to are dereferenced, so neither may be null. A reload happens only if
        // either bound differs, and it switches the filter to the custom range 11.
        if (!from.equals(dateFrom) || !to.equals(dateTo)){

            Logger.log("Customer - Refreshed: "+from+" - "+to);

            dateFilter = 11;
            dateFrom = from;
            dateTo = to;

            onRefreshClick();
        }
    }

    @Override
    public void reloadData(){
        // Reopens the selected customer only when the adapter has rows.
        if (adapter != null && adapter.getItemCount() > 0)
            adapter.openSelectedCustomer();
    }

    @Override
    public void setSearchText(String searchText) {
        String previous = searchQuery;
        searchQuery = searchText;
        // Both the old and the new text go to reloadIfSearchCleared, so it can react to the
        // change.
        reloadIfSearchCleared(previous, searchText);
    }

    @Override
    public void reset() {
        // Refreshes only when a search was active.
        if (searchQuery != null && searchQuery.length() > 0)
            onRefreshClick();
    }

    @Override
    public void onFilterClick() {

        // Without a connection, no dialog opens. The error is shown only while the fragment is
        // active.
        if (MainApp.getInstance().getCurrentConnection() == null) {
            ErrorNotifier errorNotifier = new ErrorNotifier(context, activity);

            if (isFragmentActive()) {
                errorNotifier.showError(1555561);
            }

        } else {
            // getButton returns the positive button only after show(), so the listener is attached
            // after showing the dialog. Because that listener replaces the default one, the button
            // no longer closes the dialog, and FilterApplyListener dismisses it itself.
            if (customerFilterDialog == null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(View.inflate(getActivity(), R.layout.customer_filter, null));
                builder.setTitle(context.getResources().getString(R.string.customers_filter));
                builder.setCancelable(true);
                builder.setPositiveButton(context.getResources().getString(R.string.btn_apply), null);

                customerFilterDialog = builder.create();
                customerFilterDialog.show();

                CheckBox orders = (CheckBox) customerFilterDialog.findViewById(R.id.with_orders_only);
                customerFilterDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new FilterApplyListener(this, orders));


            } else {
                // On reuse, the checkbox is reset to the applied value, so a change that was
                // closed without Apply is not shown.
                customerFilterDialog.show();
                CheckBox orders = (CheckBox) customerFilterDialog.findViewById(R.id.with_orders_only);

                if (withOrdersOnly)
                    orders.setChecked(true);
                else
                    orders.setChecked(false);

            }
        }

    }

    public void resetList(){
        // The count view and the adapter are cleared before a reload.
        setCustomersCount("0");
        if (adapter != null)
            adapter.clearItems();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding the fragment drops the search text, so later loads are unfiltered. Showing it
        // again refreshes only when the account changed meanwhile.
        if (hidden) {
            searchQuery = null;
        } else {
            if (MainApp.getInstance().getCurrentConnection() != null && accountId != MainApp.getInstance().getCurrentConnection().id) {
                accountId = MainApp.getInstance().getCurrentConnection().id;

                onRefreshClick();
            }
        }
    }

    public void setWithOrdersOnly(boolean withOrdersOnly) {
        this.withOrdersOnly = withOrdersOnly;
    }

    public void updateOrdersFilterState(){
        super.updateFilterIcon(withOrdersOnly);
    }

    @Override
    public void onRefreshClick() {

        // Sequence: clear the loading state, cancel the running load and reset paging, empty the
        // list, then request page 1.
        setLoading(false);

        restartPaging();

        resetList();

        if(MainApp.getInstance().getCurrentConnection() == null) {
            ErrorNotifier errorNotifier = new ErrorNotifier(context, activity);

            if (isFragmentVisible()) {
                errorNotifier.showError(1555561);
            }

            // restartPaging has just set page to 0, so without a connection the empty view is
            // shown.
            if(page == 0) {
                setEmptyVisible(true);
            }
        } else {
            if (accountId != MainApp.getInstance().getCurrentConnection().id) {
                accountId = MainApp.getInstance().getCurrentConnection().id;
            }

            // Sort is re-read because applySortOption saves to preferences before calling this
            // method.
            loadSortOption();

            loadCustomers();
        }
    }

    private void loadSortOption(){
        if (MainApp.getInstance().getCurrentConnection() != null) {

            PreferenceController preferenceController = new PreferenceController(context);
            // Preferences are keyed by this fragment's tag. When nothing is stored,
            // ascending-or-not id sort is created and saved as the default. Without a connection,
            // sortOption is left as it was.
            sortOption = preferenceController.loadSorting(getTag());

            if(sortOption == null) {
                sortOption = new SortOption(getResources().getString(R.string.str_customer_id),  "id");
                preferenceController.saveSorting(getTag(), sortOption);
            }
        }
    }

    @Override
    public void onSortClick() {
        if (MainApp.getInstance().getCurrentConnection() != null) {

            PermissionManager permissionManager = PermissionManager.getInstance();
            // Without the permission checked by PermissionManager, it is requested and no dialog
            // opens.
            if (!permissionManager.hasPermission(5005)) {
                permissionManager.requestPermission(activity, context, 5005);

            } else {
                if (sortOption == null) {
                    loadSortOption();
                }

                // The sort dialog is built once, with the id, name and order-quantity keys. Its
                // selection comes back through applySortOption.
                if (filterDialog == null) {

                    Resources res = getResources();

                    ArrayList<SortOption> sortOptions = new ArrayList();
                    sortOptions.add(new SortOption(res.getString(R.string.str_customer_id),  "id"));
                    sortOptions.add(new SortOption(res.getString(R.string.customer_name),  "name"));
                    sortOptions.add(new SortOption(res.getString(R.string.orders_quantity),  "qty"));
                    filterDialog = createSortDialog(sortOptions, this);

                    filterDialog.show();
                } else {
                    filterDialog.show();
                }
            }
        }

    }

    @Override
    public void applySortOption(SortOption sortOption) {
        if (filterDialog != null) filterDialog.dismiss();

        // Applies only a real change of key or direction. For example, id ascending to id
        // descending reloads, while picking the current option does nothing. The existing
        // sortOption object is updated in place rather than replaced.
        if (sortOption != null && (!this.sortOption.getKey().equals(sortOption.getKey()) || this.sortOption.isAscending() != sortOption.isAscending())) {
            this.sortOption.setAscending(sortOption.isAscending());
            this.sortOption.setKey(sortOption.getKey());
            this.sortOption.setTitle(sortOption.getTitle());
            // Saved first: onRefreshClick reads the sort option back from the preferences.
            new PreferenceController(context).saveSorting(getTag(), this.sortOption);

            onRefreshClick();
        }
    }

    public void loadCustomers() {


        if(MainApp.getInstance().getCurrentConnection() == null) {
            if(page == 0) {
                setEmptyVisible(true);
            }
        } else {

            // Both bounds default to empty strings and are always sent, even when no range
            // applies.
            String dateFrom = "";
            String dateTo = "";


            RequestParams params = new RequestParams();
            params.setParam("call_function", "get_customers");

            if (dateFilter == 11){
                // The custom range is used if either bound is set, so the other bound may be sent
                // as null.
                if(this.dateFrom != null || this.dateTo != null){
                    dateFrom = this.dateFrom;
                    dateTo = this.dateTo;
                }
            } else {
                // Every index except 11 is resolved to a from/to pair by CommonSettings. A null
                // result leaves both dates empty.
                HashMap<String, String> dates = CommonSettings.getInstance().getDateRangeByIndex(dateFilter, null);
                if (dates != null) {
                    dateFrom = dates.get("date_from");
                    dateTo = dates.get("date_to");
                }
            }

            // Page size is 25 rows.
            params.setParam("show", String.valueOf(25));
            params.setParam("customers_from", dateFrom);
            params.setParam("customers_to", dateTo);

            if (searchQuery != null && searchQuery.length() > 0)
                params.setParam("search_val", searchQuery);

            if (withOrdersOnly) {
                params.setParam("cust_with_orders", "1");
            }

            params.setParam("sort_by", sortOption.getKey());

            if (sortOption.isAscending()) {
                params.setParam("order_by", "asc");
            } else {
                params.setParam("order_by", "desc");
            }

            // A new request starts only when no task exists, the last one has finished, or paging
            // was restarted (page <= 0). Otherwise the call is ignored. page is incremented only
            // when a task starts. After a restart the first call sends page=1, and a scroll call
            // after that load finishes sends page=2.
            if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED || page <= 0) {
                page++;
                params.setParam("page", String.valueOf(page));
                loadTask = new CustomersLoadTask(this);
                loadTask.execute(params);
            }
        }

    }

    void onCustomersLoaded(JSONObject result) {
        parseCustomers(result);
    }

    private void parseCustomers(JSONObject result) {

        JSONArray customers = null;
        String count = "0";
        // If the customers array is missing, the exception leaves customers null and count "0",
        // and customers_count is not read. A blank customers_count also counts as "0".
        try {
            customers = result.getJSONArray("customers");

            if(result.has("customers_count")){
                if(result.getString("customers_count").trim().equals("")) {
                    count = "0";
                } else {
                    count = result.getString("customers_count");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // totalCount bounds the scroll listener's paging, and the same text is shown in the count
        // view.
        totalCount = AppUtils.parseInt(count);
        setCustomersCount(count);

        if (customers != null && customers.length() > 0) {
            setEmptyVisible(false);

            Gson gson = new Gson();
            // Each row is converted with Gson. A row whose JSON cannot be read is skipped, and the
            // rest are still added.
            for (int i = 0; i < customers.length(); i++) {
                try {
                    CustomerModel customer = gson.fromJson(customers.getJSONObject(i).toString(), CustomerModel.class);
                    this.customers.add(customer);
                    adapter.setCustomers(this.customers);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // In the two-pane layout, the selected customer is reopened after each page.
            if(MainApp.getInstance().isTwoPane()) {
                adapter.openSelectedCustomer();
            }
        } else {
            // An empty later page leaves the existing rows. Only an empty first page shows the
            // empty view.
            if(page == 1) {
                setEmptyVisible(true);
            }
        }

    }

    void setCustomersCount(String count) {
        if (activity != null && rootView != null) {
            // The count view belongs to the activity layout. rootView must be non-null, which
            // means this fragment's view has been created.
            TextView countView = (TextView) activity.findViewById(R.id.tvCustomersCount);
            if (countView != null) countView.setText(count);
        }
    }
}
