/*
 * handleAction supplies the OrderModel. onActivityCreated then wires the toolbar, tabs and pager,
 * and starts a load if an order is already set. loadOrderInfo runs get_orders_info on an
 * OrderInfoLoadTask, which hands the JSON back to applyOrderData. applyOrderData updates the
 * order's status, rebuilds the header and info rows and feeds the same JSON to each tab. reload
 * clears everything and loads again; it runs when a different order arrives, after an action, on a
 * matching status change, or from the refresh item.
 */
package com.ixvizo.newdesignassistant.orders;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.InfoItem;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.customers.CustomerDetailsActivity;
import com.ixvizo.newdesignassistant.customers.CustomerDetailsFragment;
import com.ixvizo.newdesignassistant.fragments.ActionFragment;
import com.ixvizo.newdesignassistant.orders.details.OrderCommentsFragment;
import com.ixvizo.newdesignassistant.orders.details.OrderInfoFragment;
import com.ixvizo.newdesignassistant.orders.details.OrderItemsFragment;
import com.ixvizo.newdesignassistant.orders.details.TrackingFragment;
import com.ixvizo.newdesignassistant.util.AppUtils;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;
import com.ixvizo.newdesignassistant.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order details page with a header (date, total, customer), an info list, and tabs for products,
 * main info, history and tracking. All of these are filled from one get_orders_info request.
 */
public class OrderDetailsFragment extends ActionFragment  {

    /**
     * The load that is running or was last started; reload and loadOrderInfo cancel it before
     * starting another.
     */
    OrderInfoLoadTask orderInfoTask;

    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Products count from the last response, shown on the first tab through updateCount.
     */
    int productsCount;

    /**
     * Static so getToolbar can reach it; every onActivityCreated overwrites it with the newest
     * instance's toolbar, and onDestroy clears it if it is still this instance's.
     */
    static Toolbar toolbar;

    /**
     * Set by handleAction; showHeader, reload and loadOrderInfo all read it, so it must be set
     * before any of them runs.
     */
    OrderModel order;

    /**
     * Set only by OrderActionTask after a successful action; while true, each applyOrderData also
     * pushes the order to the orders list and any active customer page.
     */
    boolean needsRefresh;

    /**
     * Null until setupTabs runs in onActivityCreated; applyOrderData checks it before feeding the
     * info, history and tracking tabs.
     */
    TabsPagerAdapter pagerAdapter;



    /**
     * Sections are created with the page, so handleAction can pass them the order before the view
     * exists. trackingSection is the tracking tab; it also receives the scanner's activity results.
     */
    OrderItemsFragment productsSection = new OrderItemsFragment();
    OrderInfoFragment infoSection = new OrderInfoFragment();
    OrderCommentsFragment historySection = new OrderCommentsFragment();
    TrackingFragment trackingSection = new TrackingFragment();

    public OrderDetailsFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
        // A status change refreshes the open details through this static; in the two-pane
        // screen no OrderDetailsActivity sets it.
        OrderDetailsActivity.detailsFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_details_page, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        // If MainApp is not two-pane, the toolbar becomes the activity's action bar with an up arrow.
        // Otherwise a menu is inflated straight into the toolbar.
        if (!MainApp.getInstance().isTwoPane()) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = (((AppCompatActivity) getActivity()).getSupportActionBar());
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } else {
            setupToolbarMenu();
        }
        loadingOverlay = (RelativeLayout) rootView.findViewById(R.id.progress_bar_layout);

        emptyText = (TextView) rootView.findViewById(android.R.id.empty);

        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);


        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        setupTabs();

        // Only an order already given by handleAction is drawn and loaded here; with none, the
        // page waits for a later reload.
        if (order != null) {
            showHeader(order.getDate_add(), order.getTotal_paid(), order.getCustomer());
            loadOrderInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("OrderDetailsPage - requestCode: " + requestCode + " resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner is started through this fragment, so its results are forwarded to the tracking tab.
        if (trackingSection != null) {
            trackingSection.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void handleAction(Object o) {
        if (o != null) {
            OrderModel oldOrder = order;
            order = (OrderModel) o;
            // The products and tracking tabs get the model itself; the info and history tabs only
            // receive JSON in applyOrderData.
            productsSection.setOrder(order);
            trackingSection.order = order;
            // Reloads only when an earlier order is replaced by one with a different id. For
            // example, moving from order 12 to 15 reloads, while getting order 12 again only swaps
            // the model.
            if (oldOrder != null && !oldOrder.getId_order().equals(order.getId_order())) {
                reload();
            }
            Logger.log("orderId: " + order.getId_order());
        }
    }

    private void setupTabs() {
        // Tabs are added in this order, so index 0 is products; applyOrderData's updateCount(0,
        // ...) relies on that.
        pagerAdapter = new TabsPagerAdapter(this, getChildFragmentManager());
        pagerAdapter.addFragment(productsSection, R.string.title_products, null);
        pagerAdapter.addFragment(infoSection, R.string.str_main_info, null);
        pagerAdapter.addFragment(historySection, R.string.str_history, null);
        pagerAdapter.addFragment(trackingSection, R.string.title_tracking, null);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) rootView.findViewById(R.id.detail_tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // No auto refresh: updateCount's notifyDataSetChanged would otherwise rebuild the tabs
        // without their custom views (titles and counts).
        tabLayout.setupWithViewPager(viewPager, false);


        // Keeps every other page alive. For example, 4 tabs give a limit of 3, so sections that
        // receive data are never dropped.
        int count = tabLayout.getTabCount();
        viewPager.setOffscreenPageLimit(count-1);
        for (int i=0; i<count; i++) {
            // setupWithViewPager has already created one tab per page, so getTabAt(i) exists for
            // each i below count.
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.createTabView(i));
        }
    }

    public static Toolbar getToolbar() {
        return toolbar;
    }


    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        // INVISIBLE, not GONE: the pager must still be laid out so that its tab fragments are
        // created before the first response is handed to them.
        viewPager.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Clears the page to placeholders: header text, info rows and all four tabs.
     */
    public void resetDetails() {
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.main_layout);
        layout.removeAllViews();
        // The null customer hides the customer line until the next showHeader call.
        showHeader("--.--.--", "-.--", null);
        productsSection.resetPaging();
        infoSection.clearViews();
        historySection.clearViews();
        trackingSection.clearTracking();
    }

    /**
     * Shows the order id, then clears the page. With a connection set, it redraws the header from
     * the model and starts a fresh load; without one, it shows error 1555561 instead.
     */
    public void reload() {
        TextView orderIdTxt = (TextView) rootView.findViewById(R.id.title_id);
        String oId = order.getFormattedOrderId();
        orderIdTxt.setText(oId);
        resetDetails();
        // Cancelling an AsyncTask that has already finished has no effect, so no status check is
        // needed here.
        if (orderInfoTask != null) {
            orderInfoTask.cancel(true);
        }
        if (MainApp.getInstance().getCurrentConnection() == null) {
            new ErrorNotifier(context, activity).showError(1555561);
        } else {
            showHeader(order.getDate_add(), order.getTotal_paid(), order.getCustomer());
            loadOrderInfo();
        }
    }
    /**
     * Builds a get_orders_info request for the first page of 25 products of the current order and
     * runs it on a new OrderInfoLoadTask, which replaces orderInfoTask. Does nothing when no
     * connection is set.
     */
    private void loadOrderInfo() {
        if (MainApp.getInstance().getCurrentConnection() == null) {
            return;
        }
        // A load still running is cancelled, so its older result does not overwrite this one.
        if (orderInfoTask != null && orderInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
            orderInfoTask.cancel(true);
        }
        RequestParams params = new RequestParams();
        params.setParam("call_function", "get_orders_info");
        params.setParam("order_id", order.getId_order());
        params.setParam("show", String.valueOf(25));
        params.setParam("page", "1");
        // Thumbnails are requested only when the connection's showProductThumb equals 1.
        if (MainApp.getInstance().getCurrentConnection().showProductThumb != 1) {

            params.setParam("without_thumbnails", "1");
        }
        orderInfoTask = new OrderInfoLoadTask(this);
        orderInfoTask.execute(params);
    }
    /**
     * Reloads only when the changed order matches this page's order id; a status change for
     * another order is ignored.
     */
    public void onOrderChanged(OrderModel changedOrder) {
        if (changedOrder.getOrderId() == order.getOrderId()) {
            reload();
        }
    }

    /**
     * Applies one get_orders_info response. It sets the products count on the first tab, gives the
     * products array to the products tab and copies status code and name into the model. It then
     * rebuilds the header and info rows and feeds the other tabs, and, when needsRefresh is set,
     * pushes the order to other screens. A missing key leaves its part at a default; for example,
     * no order_products gives the products tab an empty array.
     */
    void applyOrderData(JSONObject result) {
        if (result.has("o_products_count")) {
            try {
                // A blank count string gives 0; for example, "" or "  " give 0, while "7" is
                // parsed by AppUtils.parseInt.
                productsCount = 0;
                if (!result.getString("o_products_count").trim().equals("")) {
                    productsCount = AppUtils.parseInt(result.getString("o_products_count"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (pagerAdapter != null) {
            pagerAdapter.updateCount(0, productsCount);

        }
        JSONArray orderProducts = new JSONArray();
        if (result.has("order_products")) {

            try {
                orderProducts = result.getJSONArray("order_products");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Paging is reset before the first page is handed over, so the products tab starts from
        // this response.
        productsSection.resetPaging();
        productsSection.notifyAction(orderProducts);

        try {
            // A missing order_info throws here and skips both status updates, but the rest of the
            // method still runs.
            JSONObject info = result.getJSONObject("order_info");
            if (info.has("status_code")) {
                try {
                    // statusKey holds the same code that is written into the model.
                    statusKey = info.getString("status_code");
                    order.setStatus_code(statusKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (info.has("status")) {
                try {
                    order.setOrd_status(info.getString("status"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        showInfoItems(result);

        if (pagerAdapter != null) {
            // The info, history and tracking tabs each receive the whole response.
            infoSection.notifyAction(result);
        }

        if (pagerAdapter != null) {
            historySection.notifyAction(result);
            trackingSection.notifyAction(result);
        }

        if (needsRefresh) {
            FragmentManager manager = MainApp.getInstance().getFragmentManager();
            if (manager != null) {
                // The orders list is found by its tag and gets the updated model through addOrder.
                OrdersFragment ordersFragment = (OrdersFragment) manager.findFragmentByTag("ordersFragment");
                if (ordersFragment != null) {
                    ordersFragment.addOrder(order);
                }
            }
            CustomerDetailsFragment customerFragment = CustomerDetailsActivity.getFragment();
            if (customerFragment != null && customerFragment.isFragmentActive()) {
                customerFragment.addOrder(order);
            }
        }
    }





    /**
     * Builds rows with OrderInfoParser; when it returns none, the previous rows and header stay as
     * they are. Otherwise the rows are replaced, the header is rebound from order_info, and every
     * row after the first shows its divider.
     */
    private void showInfoItems(JSONObject result) {
        OrderInfoParser builder = new OrderInfoParser(context);
        ArrayList<InfoItem> items = builder.buildHeaderRows(result);
        if (items.size() > 0) {
            LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.main_layout);
            layout.removeAllViews();
            bindHeaderFields(result);

            if (items.size() > 0) {
                rootView.findViewById(R.id.date_total_divider).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.date_total_divider).setVisibility(View.GONE);
            }

            InfoItem entry;
            for (int i = 0; i < items.size(); i++) {
                entry = items.get(i);
                View item = createInfoItemView(entry, R.layout.info_main_item);
                // Only the row with type "status_item" is clickable; a click opens status
                // selection.
                if (entry.getType() != null && entry.getType().equals("status_item")) {
                    item.setOnClickListener(new StatusItemClickListener(this, result));
                }
                // The first row has no divider; for example, with 3 rows, only rows 1 and 2 show
                // theirs.
                if (items.size() > 1 && i > 0) {
                    item.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                }
                layout.addView(item);
            }
        }
    }




    /**
     * Picks header values from order_info with fallbacks: date_add before date_added, and
     * order_total before total_paid before total. Missing keys keep the placeholders "--.--.--"
     * and "-.--". A missing customer gives an empty string, which leaves the customer line visible
     * but blank.
     */
    private void bindHeaderFields(JSONObject result) {
        JSONObject orderInfo = null;
        try {
            orderInfo = result.getJSONObject("order_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String date = "--.--.--";
        String total = "-.--";
        String customer = "";

        if (orderInfo != null) {
            try {
                if (orderInfo.has("date_add")) {
                    date = orderInfo.getString("date_add");
                } else if (orderInfo.has("date_added")) {
                    date = orderInfo.getString("date_added");
                }
                if (orderInfo.has("order_total")) {
                    total = orderInfo.getString("order_total");
                } else if (orderInfo.has("total_paid")) {
                    total = orderInfo.getString("total_paid");
                } else if (orderInfo.has("total")) {
                    total = orderInfo.getString("total");
                }
                if (orderInfo.has("customer")) {
                    customer = orderInfo.getString("customer");
                }
                orderInfo.has("order_number");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showHeader(date, total, customer);
    }
    /**
     * The label switches to the order-number string when the model has a non-empty order number;
     * the id text always comes from getFormattedOrderId. A null date or total keeps whatever is
     * already shown, and a null customer hides the customer line.
     */
    private void showHeader(String date, String total, String customer) {
        String title = getResources().getString(R.string.strcln_order_id);
        if (order.getOrder_number() != null && order.getOrder_number().length() > 0) {
            title = getResources().getString(R.string.str_order_number);
        }

        ((TextView) rootView.findViewById(R.id.title_name)).setText(title + " ");
        ((TextView) rootView.findViewById(R.id.title_id)).setText(order.getFormattedOrderId());
        if (date != null) {
            ((TextView) rootView.findViewById(R.id.date_value)).setText(AppUtils.htmlToSpanned(date));
        }
        if (total != null) {
            ((TextView) rootView.findViewById(R.id.total_value))
                    .setText(AppUtils.htmlToSpanned(total));
        }
        TextView customerView = (TextView) rootView.findViewById(R.id.customer_name);
        if (customer != null) {
            customerView.setText(AppUtils.htmlToSpanned(customer));
            customerView.setVisibility(View.VISIBLE);
        } else {
            customerView.setVisibility(View.GONE);
        }
    }
    /**
     * Runs an action request on a new OrderActionTask, whose result reloads this page.
     */
    public void runAction(RequestParams params) {
        OrderActionTask task = new OrderActionTask(this);
        task.execute(params);
    }

    /**
     * Called only in two-pane mode, where the toolbar is not the action bar and so needs its own
     * menu and click listener.
     */
    private void setupToolbarMenu() {
        if (toolbar != null) {
            MenuInflater menuInflater = new MenuInflater(context);
            // details_menu_tablet is used when MainApp is two-pane.
            menuInflater.inflate(MainApp.getInstance().isTwoPane() ? R.menu.details_menu_tablet : R.menu.details_menu, toolbar.getMenu());
            // The shared details menu holds only refresh; print and download are the order's own.
            menuInflater.inflate(R.menu.order_details_menu, toolbar.getMenu());
            // optionsMenu holds the toolbar's menu here and the activity menu in
            // onCreateOptionsMenu, so both modes keep one reference.
            optionsMenu = toolbar.getMenu();
            Logger.log("onCreateOptionsMenu - 2234");
            // MenuItemClickListener handles refresh, print and download for this page.
            toolbar.setOnMenuItemClickListener(new MenuItemClickListener(this));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        // When MainApp is two-pane, the toolbar menu set in setupToolbarMenu is kept instead of this
        // one.
        if (!MainApp.getInstance().isTwoPane()) {
            optionsMenu = menu;
            // Added to the activity's details menu; OrderDetailsActivity handles the items.
            menuInflater.inflate(R.menu.order_details_menu, menu);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static toolbar is dropped with the page that set it, so it does not keep a closed
        // activity in memory; a newer page's toolbar stays.
        if (rootView != null && toolbar == rootView.findViewById(R.id.toolbar)) {
            toolbar = null;
        }
    }
}
