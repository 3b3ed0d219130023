/*
 * Shows the current store's orders as a paged list that asks for 25 orders per request and appends
 * each page to one shared list. Status, sort and date changes, swipe refresh and becoming visible
 * after a store switch go through onRefreshClick. That method cancels any running load, resets
 * paging and clears the list before requestOrders asks for page 1 again. requestOrders builds the
 * get_orders request from the date index or explicit bounds, the shared status query, the search
 * id and the saved sort option, then starts an OrdersLoadTask. onOrdersLoaded passes a result to
 * parseOrders, which updates the totals and fills the adapter. The instance is retained, so its
 * fields survive re-creation, and onActivityCreated resets paging before its first request.
 */
package com.ixvizo.newdesignassistant.orders;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.google.gson.Gson;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.PermissionManager;
import com.ixvizo.newdesignassistant.TwoPaneActivity;
import com.ixvizo.newdesignassistant.database.StoreDao;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.connection.StatusFilterDialog;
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

public class OrdersFragment extends MenuFragment {
    /**
     * Index of the date range, 0 unless the arguments or setTitleResource set another; 11 means
     * the explicit dateFrom/dateTo bounds are used instead of the CommonSettings range for the
     * index.
     */
    int dateFilter = 0;
    /**
     * Explicit bounds as MM/dd/yyyy strings, read only when dateFilter is 11; either may be null,
     * and both are cleared when another index is chosen.
     */
    String dateFrom;
    String dateTo;
    /**
     * Id of the connection the list was last loaded for, -1 when there was none; onHiddenChanged
     * and onRefreshClick compare it with the current connection to detect a store switch.
     */
    int storeId = -1;
    int loadedCount = 0;
    /**
     * Count reported by the server in orders_count for the whole query, not the number of rows
     * loaded so far.
     */
    int ordersCount;
    /**
     * The same list instance handed to the adapter, so appending here and calling
     * adapter.addOrders work on one list.
     */
    ArrayList<OrderModel> orders;
    OrdersAdapter adapter;
    LinearLayoutManager layoutManager;
    View rootView;
    /**
     * Most recent load; requestOrders starts a new one only when this is null or finished, or when
     * paging was reset.
     */
    OrdersLoadTask loadTask;
    boolean loading = true;
    int visibleThreshold = 5;
    int visibleItemCount;
    int firstVisibleItem;
    SwipeRefreshLayout swipeRefreshLayout;
    String searchOrderId;
    /**
     * Last page number requested, counted from 1; 0 means nothing has been requested since the
     * last reset, and requestOrders increments it before sending.
     */
    int page = 0;
    int drawingStartLocation;
    int totalItemCount;
    /**
     * Sort kept per fragment tag in the preferences; applySortOption changes it in place, so it
     * must be loaded before requestOrders runs with a connection.
     */
    SortOption sortOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps filters, sort, page and store id across activity
        // re-creation, while the views are rebuilt in onCreateView and onActivityCreated.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        if (MainApp.getInstance().getCurrentConnection() != null) {
            storeId = MainApp.getInstance().getCurrentConnection().id;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.orders_list_fragment, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments != null) {
            drawingStartLocation = arguments.getInt("arg_drawing_start_location", 0);

            dateFilter = arguments.getInt("date_filter", 0);
            // Index 11 carries explicit bounds (see setFilterValue). The arguments hold epoch
            // millis, formatted as MM/dd/yyyy with ASCII digits. A missing or zero value
            // leaves that bound null.
            if (dateFilter == 11) {
                SimpleDateFormat dateFormatBack = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                Calendar mCal = new GregorianCalendar();
                long mValue = arguments.getLong("date_filter_from", 0L);
                if (mValue > 0) {
                    mCal.setTimeInMillis(mValue);
                    dateFrom = dateFormatBack.format(mCal.getTime());
                }

                mValue = arguments.getLong("date_filter_to", 0L);
                if (mValue > 0) {
                    mCal.setTimeInMillis(mValue);
                    dateTo = dateFormatBack.format(mCal.getTime());
                }
            }
        }

        // A retained instance keeps its sort across re-creation, so the preferences are read only
        // when no option is loaded yet.
        if (sortOption == null) {
            loadSortOption();
        }

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_primary);
        swipeRefreshLayout.setDistanceToTriggerSync(250);

        swipeRefreshLayout.setOnRefreshListener(new OrdersRefreshListener(this));

        RecyclerView recycler = (RecyclerView) rootView.findViewById(R.id.main_view);
        emptyText = (TextView) rootView.findViewById(android.R.id.empty);

        recycler.setHasFixedSize(false);
        recycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        layoutManager = new LinearLayoutManager(context);
        recycler.setLayoutManager(layoutManager);
        recycler.addOnScrollListener(new OrdersScrollListener(this));

        // A new list is created for each new adapter, which is why restartPaging runs below before
        // the first request.
        orders = new ArrayList<>();
        adapter = new OrdersAdapter(context, activity, rootView, orders, false);
        recycler.setAdapter(adapter);

        adapter.setMode(com.daimajia.swipe.util.Attributes.Mode.Single);

        /* If arriving from push message  */
        Intent data = activity.getIntent();
        // The extra is removed after reading so a later re-creation with the same intent does not
        // use it again; only positive ids become the adapter's pending order.
        if (data != null && data.hasExtra("open_order_id")) {
            int pushOrderId = data.getIntExtra("open_order_id", 0);
            Logger.log("getIntExtra.pushOrderId: " + pushOrderId);
            data.removeExtra("open_order_id");
            if (pushOrderId > 0) {
                adapter.setPendingOrderId(pushOrderId);
            }
        }
        // The load started below already covers any reload that was pending, so onHiddenChanged
        // does not repeat it.
        MainApp.getInstance().setReloadPending(false);
        // The retained instance keeps its paging across re-creation, but the list above is new.
        restartPaging();
        requestOrders();
    }

    /**
     * Cancels a load still running, so its page is not appended to a new list, and starts paging
     * again from page 1. Resetting page to 0 also lets requestOrders start a new task immediately.
     */
    private void restartPaging() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        page = 0;
        loading = true;
        loadedCount = 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Shows the filter, sorting and search actions and hides ordered products; the filter icon
        // reflects whether a status query is set.
        if (optionsMenu != null) {
            if (isFragmentActive()) {
                updateEmptyState();
            }

            MenuItem filter = optionsMenu.findItem(R.id.action_filter);
            if (filter != null) {
                filter.setVisible(true);
            }

            MenuItem orderedProducts = optionsMenu.findItem(R.id.action_ordered_products);
            if (orderedProducts != null) {
                orderedProducts.setVisible(false);
            }

            MenuItem sorting = optionsMenu.findItem(R.id.action_sorting);
            if (sorting != null) {
                sorting.setVisible(true);
            }

            /* Search field */
            MenuItem searchMenuItem = optionsMenu.findItem(R.id.action_search);
            if (searchMenuItem != null) {
                searchMenuItem.setVisible(true);

                SearchView searchView = (SearchView) searchMenuItem.getActionView();

                if (searchView != null) {
                    AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
                    if (searchTextView != null) {
                        if (isFragmentActive()) {
                            searchTextView.setHint(getResources().getString(R.string.hnt_order_search_value));
                            searchTextView.setTextSize(15);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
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
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void setEmptyVisible(boolean emptyVisible) {
        super.setEmptyVisible(emptyVisible);
        // When the list turns empty, the detail pane is hidden so it does not keep showing an
        // order that is no longer listed. This happens only while the app reports two-pane.
        if (emptyVisible) {
            if (MainApp.getInstance().isTwoPane()) {
                TwoPaneActivity attachedActivity = (TwoPaneActivity) activity;
                attachedActivity.hideDetail("ordersFragment");
            }
        }
    }

    /**
     * Displays status selection dialog
     */
    @Override
    public void onFilterClick() {
        // The status dialog is configured from the current connection, so without one only the
        // error is shown, and only while the fragment is active.
        if (MainApp.getInstance().getCurrentConnection() == null) {
            ErrorNotifier errorNofitier = new ErrorNotifier(context, activity);
            if (isFragmentActive()) {
                errorNofitier.showError(1555561);
            }
        } else {
            FragmentManager fm = getFragmentManager();
            // An existing dialog found by its tag is shown again instead of adding a second one;
            // request code 123 routes its result to onActivityResult.
            Fragment mFilterDialog = fm.findFragmentByTag("OrdersStatusesDialog");
            FragmentTransaction ft = fm.beginTransaction();

            if (mFilterDialog == null) {
                StatusFilterDialog mStatusFilterDialog = new StatusFilterDialog();
                mStatusFilterDialog.config = MainApp.getInstance().getCurrentConnection();
                mStatusFilterDialog.setTargetFragment(this, 123);
                mStatusFilterDialog.targetFragmentMode = true;
                ft.add(mStatusFilterDialog, "OrdersStatusesDialog");
            } else {
                ft.show(mFilterDialog);
            }

            ft.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 123:
                // A missing key and the value "-1" both end up as an empty string, meaning no
                // status filter.
                String mValue = "";

                Bundle mExtras = data.getExtras();
                if(mExtras.containsKey("ordersStatuses")) {
                    mValue = data.getStringExtra("ordersStatuses");
                }

                if (mValue.equals("-1")) {
                    mValue = "";
                }

                // A changed value sets the reload flag, which makes onHiddenChanged reload the list
                // the next time this fragment is shown.
                if (!MainApp.getInstance().getCurrentConnection().orderStatuses.equals(mValue)) {
                    MainApp.getInstance().setReloadPending(true);
                }

                // The value is stored on the in-memory connection and in the store row's
                // order_statuses column, and the list is reloaded whether or not it changed.
                MainApp.getInstance().getCurrentConnection().orderStatuses = mValue;
                ContentValues values = new ContentValues();
                values.put("order_statuses", mValue);

                StoreDao sDao = new StoreDao(context);
                sDao.updateValues(values, MainApp.getInstance().getCurrentConnection().id);

                updateEmptyState();
                onRefreshClick();
                break;
            default:
                break;
        }
    }

    /**
     * Initiates process of refreshing list after applying date filter
     * @param titleResource Index of the date filter
     */
    @Override
    public void setTitleResource(int titleResource) {
        // Choosing the current index again does nothing; another index drops the explicit bounds,
        // which only index 11 uses, and reloads.
        if(dateFilter != titleResource) {
            this.dateFilter = titleResource;
            
            Logger.log("Order - Refreshed: " + titleResource);
            dateFrom = null;
            dateTo = null;

            onRefreshClick();
        }
        
    }

    /**
     * Sets the date filter value and initiates list refreshing
     * @param fromDate Start date
     * @param toDate End date
     */
    @Override
    public void setFilterValue(String fromDate, String toDate) {
        // Both arguments must be non-null because equals is called on them; a reload happens when
        // either bound differs, for example the same from date with a new to date.
        if (!fromDate.equals(this.dateFrom) || !toDate.equals(this.dateTo)) {
            Logger.log("Order - Refreshed: " + fromDate + " - " + toDate);
            this.dateFilter = 11;
            this.dateFrom = fromDate;
            this.dateTo = toDate;

            onRefreshClick();
        }
    }

    /**
     * Reloads currently displayed details content
     */
    @Override
    public void reloadData() {
        // With an empty adapter there is no order to reopen.
        if(adapter != null && adapter.getItemCount() > 0)  {
            adapter.openSelectedOrder();
        }
    }

    /**
     * Sets the search text
     * @param searchValue Search text
     */
    @Override
    public void setSearchText(String searchValue) {
        // The old value is kept so reloadIfSearchCleared receives both the previous and the new
        // search text.
        String previous = searchOrderId;
        searchOrderId = searchValue;
        reloadIfSearchCleared(previous, searchValue);
    }

    /**
     * Re-initiates list displaying after clearing sarch text value
     */
    @Override
    public void reset() {
        // Reloads only when a search id is set; with none, requestOrders sends no search_order_id,
        // so the current list is already unfiltered by search.
        if (searchOrderId != null && searchOrderId.length() > 0) {
            onRefreshClick();
        }
    }

    /**
     * Updates specified order in the adapter
     * @param order Order to update
     */
    public void addOrder(OrderModel order) {
        // Passes the order to adapter.updateOrder; nothing happens while the adapter has no items.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.updateOrder(order);
        }
    }

    public void clearOrders() {
        // The totals are reset to 0 and 0.00 so the header matches the emptied list until the next
        // page arrives.
        updateTotals("0", "0.00");
        if (adapter != null) {
            adapter.clearOrders();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.log("onHiddenChanged: " + hidden);

        // When shown again, the list reloads if the reload flag is set or the connection changed
        // since the last load. Hiding drops the search id, so the next load is not filtered by it.
        if (!hidden) {
            if (MainApp.getInstance().getCurrentConnection() != null) {
                if (MainApp.getInstance().getReloadPending() || storeId != MainApp.getInstance().getCurrentConnection().id) {
                    MainApp.getInstance().setReloadPending(false);

                    if (storeId != MainApp.getInstance().getCurrentConnection().id) {
                        storeId = MainApp.getInstance().getCurrentConnection().id;
                    }

                    onRefreshClick();
                }
            }
        } else {
            searchOrderId = null;
        }
    }

    public void updateEmptyState() {
        // The shared query is what requestOrders sends as statuses, so the filter icon is marked
        // active exactly when a status filter is set.
        String query = CommonSettings.getInstance().getSearchQuery();
        super.updateFilterIcon(!query.isEmpty());
    }

    @Override
    public void onRefreshClick() {
        // Order matters: the running load is cancelled and page set to 0 before clearing, so
        // requestOrders below starts a new task for page 1 and no old page is appended.
        setLoading(false);
        restartPaging();

        clearOrders();

        if (MainApp.getInstance().getCurrentConnection() == null) {
            ErrorNotifier errorNofitier = new ErrorNotifier(context, activity);
            if (isFragmentVisible()) {
                errorNofitier.showError(1555561);
            }

            // restartPaging has just set page to 0, so the empty view is shown.
            if (page == 0) {
                setEmptyVisible(true);
            }
        } else {
            if (storeId != MainApp.getInstance().getCurrentConnection().id) {
                storeId = MainApp.getInstance().getCurrentConnection().id;
            }

            // Re-read from the preferences, where applySortOption saves its choice before calling
            // this method.
            loadSortOption();
            requestOrders();
        }
    }

    private void loadSortOption() {
        if (MainApp.getInstance().getCurrentConnection() != null) {
            PreferenceController preferenceController = new PreferenceController(context);
            sortOption = preferenceController.loadSorting(getTag());
            // First use for this tag defaults to sorting by order id and saves it, so later loads
            // read the same option.
            if (sortOption == null) {
                sortOption = new SortOption(getResources().getString(R.string.str_order_id), "id");
                preferenceController.saveSorting(getTag(), sortOption);
            }
        }
    }

    @Override
    public void onSortClick() {
        if (MainApp.getInstance().getCurrentConnection() != null) {
            PermissionManager permissionManager = PermissionManager.getInstance();
            // Without permission 5005 the permission request is made and no dialog opens.
            if (!permissionManager.hasPermission(5005)) {
                permissionManager.requestPermission(activity, context, 5005);
            } else {
                if (sortOption == null) {
                    loadSortOption();
                }

                // The dialog is built once with the keys id, name, total and qty and reused by
                // later clicks; applySortOption dismisses it.
                if (filterDialog == null) {
                    Resources resources = getResources();
                    ArrayList<SortOption> sortOptions = new ArrayList<>();
                    sortOptions.add(new SortOption(resources.getString(R.string.str_order_id), "id"));
                    sortOptions.add(new SortOption(resources.getString(R.string.customer_name), "name"));
                    sortOptions.add(new SortOption(resources.getString(R.string.str_total), "total"));
                    sortOptions.add(new SortOption(resources.getString(R.string.products_quantity), "qty"));
                    filterDialog = createSortDialog(sortOptions, this);
                }

                filterDialog.show();
            }
        }
    }

    @Override
    public void applySortOption(SortOption option) {
        if (filterDialog != null) {
            filterDialog.dismiss();
        }

        // Only a different key or direction reloads; choosing the current option just closes the
        // dialog. The choice is copied into the existing sortOption instead of replacing it.
        if (option != null && (!sortOption.getKey().equals(option.getKey()) || sortOption.isAscending() != option.isAscending())) {
            sortOption.setAscending(option.isAscending());
            sortOption.setKey(option.getKey());
            sortOption.setTitle(option.getTitle());
            // Saved first: onRefreshClick reads the sort option back from the preferences.
            new PreferenceController(context).saveSorting(getTag(), sortOption);
            onRefreshClick();
        }
    }

    public void requestOrders() {

        // No request is made without a connection; the empty view appears only if nothing was
        // requested since the last reset.
        if (MainApp.getInstance().getCurrentConnection() == null) {
            if (page == 0) {
                setEmptyVisible(true);
            }
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.setParam("call_function", "get_orders");

            String mDateFrom = "";
            String mDateTo = "";
            // Index 11 uses the explicit bounds as they are when at least one is set, so one may
            // be null; other indices take the range from CommonSettings, and a null range leaves
            // both empty.
            if (dateFilter == 11) {
                if (dateFrom != null || dateTo != null) {
                    mDateFrom = dateFrom;
                    mDateTo = dateTo;
                }
            } else {
                HashMap<String, String> dateRangeHashMap = CommonSettings.getInstance().getDateRangeByIndex(dateFilter, null);

                if (dateRangeHashMap != null) {
                    mDateFrom = dateRangeHashMap.get("date_from");
                    mDateTo = dateRangeHashMap.get("date_to");
                }
            }

            requestParams.setParam("show", String.valueOf(25));
            requestParams.setParam("orders_from", mDateFrom);
            requestParams.setParam("orders_to", mDateTo);

            String querySearch = CommonSettings.getInstance().getSearchQuery();
            if (!querySearch.isEmpty()) {
                requestParams.setParam("statuses", querySearch);
            }

            if (searchOrderId != null && searchOrderId.length() > 0) {
                requestParams.setParam("search_order_id", searchOrderId);
            }

            // Key and direction come from sortOption, with the direction sent as asc or desc.
            requestParams.setParam("sort_by", sortOption.getKey());
            if (sortOption.isAscending()) {
                requestParams.setParam("order_by", "asc");
            } else {
                requestParams.setParam("order_by", "desc");
            }

            // A running load blocks new pages unless paging was reset. Example: after
            // restartPaging, page 0 passes the check, becomes 1 and is sent as page=1; a second
            // call while that task runs does nothing; once it finishes, the next call sends
            // page=2.
            if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED || page <= 0) {
                page++;
                requestParams.setParam("page", String.valueOf(page));

                loadTask = new OrdersLoadTask(this);
                loadTask.execute(requestParams);
            }
        }
    }

    /**
     * Hands a load result to parseOrders.
     */
    void onOrdersLoaded(JSONObject result) {
        parseOrders(result);
    }

    private void parseOrders(JSONObject mData) {
        JSONArray mOrders = null;
        String mOrdersTotal = "0.00";
        String mOrdersCount = "0";
        // A missing orders array throws before the counts are read, so the totals fall back to 0
        // and 0.00 and no rows are added.
        try {
            mOrders = mData.getJSONArray("orders");

            // An absent or blank value keeps the default: count 0 here, total 0.00 below.
            if (mData.has("orders_count") && !mData.getString("orders_count").trim().equals("")) {
                mOrdersCount = mData.getString("orders_count");
            } else {
                mOrdersCount = "0";
            }

            if (mData.has("orders_total") && !mData.getString("orders_total").trim().equals("")) {
                mOrdersTotal = mData.getString("orders_total");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The totals describe the whole query and are shown even when this page has no rows.
        ordersCount = AppUtils.parseInt(mOrdersCount);
        updateTotals(mOrdersCount, mOrdersTotal);

        if (mOrders != null && mOrders.length() > 0) {
            setEmptyVisible(false);

            Gson gson = new Gson();

            // Gson converts each JSON object to an OrderModel, which is appended to the list
            // shared with the adapter; an entry that fails to read is skipped.
            for (int i = 0; i < mOrders.length(); i++) {
                try {
                    OrderModel order = gson.fromJson(mOrders.getJSONObject(i).toString(), OrderModel.class);

                    orders.add(order);

                    adapter.addOrders(orders);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // In two-pane layout the selected order is reopened after each page that has rows.
            if (MainApp.getInstance().isTwoPane()) {
                adapter.openSelectedOrder();
            }
        } else {
            // An empty first page shows the empty view; an empty later page leaves the loaded rows
            // in place.
            if (page == 1) {
                setEmptyVisible(true);
            }
        }
    }

    /**
     * Updates the values of orders quantity and sum fields
     * @param ordersCount Quantity of orders
     * @param ordersTotal Total sum
     */
    void updateTotals(String ordersCount, String ordersTotal) {
        // The count and total views are looked up in the activity, not in rootView, and are
        // skipped if absent; the total is converted from HTML before display.
        if (activity != null && rootView != null) {
            TextView mOrdersCount = (TextView) activity.findViewById(R.id.tvOrdersCount);
            TextView mOrdersTotals = (TextView) activity.findViewById(R.id.tvTotalsSum);

            if (mOrdersCount != null) {
                mOrdersCount.setText(ordersCount);
            }

            if (mOrdersTotals != null) {
                mOrdersTotals.setText(AppUtils.htmlToSpanned(ordersTotal));
            }
        }
    }
}
