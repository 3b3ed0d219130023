/*
 * Shows one customer's details screen: a collapsing header with date, total and name, a column of
 * info rows, and three tabs for orders, main info and addresses in a ViewPager. handleAction
 * stores the customer, and onActivityCreated builds the toolbar, tabs and header and then starts
 * the first load. reload clears the page and loads again. Each load runs a CustomerDetailsTask,
 * which calls back into setLoading and handleResponse. handleResponse updates the orders count
 * badge, gives the orders array to the orders tab, and gives the whole response to the header, the
 * info rows and the other two tabs.
 */
package com.ixvizo.newdesignassistant.customers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.InfoItem;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.fragments.ActionFragment;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.orders.OrderModel;
import com.ixvizo.newdesignassistant.util.AppUtils;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;
import com.ixvizo.newdesignassistant.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetailsFragment extends ActionFragment
{
    /**
     * The three tab pages are created with this object, before handleAction runs, so handleAction
     * can give ordersSection its customer before any view exists.
     */
    com.ixvizo.newdesignassistant.customers.tabs.OrdersListFragment ordersSection = com.ixvizo.newdesignassistant.customers.tabs.OrdersListFragment.getInstance();
    com.ixvizo.newdesignassistant.customers.tabs.OrderAddressesFragment infoSection = com.ixvizo.newdesignassistant.customers.tabs.OrderAddressesFragment.getInstance();
    com.ixvizo.newdesignassistant.customers.tabs.AddressesFragment addressesSection = com.ixvizo.newdesignassistant.customers.tabs.AddressesFragment.getInstance();

    DetailsPagerAdapter pagerAdapter;
    ViewPager viewPager;

    Toolbar toolbar;
    TabLayout tabLayout;

    private int pageIndex = 0;
    /**
     * Stays 0, which is the orders tab because setupTabs adds that tab first, so the order count
     * always lands on that tab's badge.
     */
    private int tabIndex = 0;
    NestedScrollView scrollView;

    /**
     * The request in flight. reload and onDestroy cancel it so that an older response cannot fill
     * the page.
     */
    CustomerDetailsTask task;
    private CustomerModel customer;
    /**
     * Kept between responses: a response without "c_orders_count" shows the previous count again.
     */
    private int ordersCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // rootView is the base-class field that every later lookup goes through, so the other
        // methods need onCreateView to have run.
        rootView = inflater.inflate(R.layout.customer_details_page, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        // When isTwoPane() is false, the page's toolbar becomes the activity's action bar with an up
        // arrow. When it is true, the menu is inflated straight into the toolbar.
        if (!MainApp.getInstance().isTwoPane()) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();

            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
        } else {
            setupMenu();
        }

        loadingOverlay = (RelativeLayout) rootView.findViewById(R.id.progress_bar_layout);
        emptyText = (TextView) rootView.findViewById(android.R.id.empty);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        // Tabs must exist before the load, because handleResponse writes into the adapter and into
        // the tabs' custom views.
        setupTabs();

        // With no customer from handleAction, no header is filled and nothing is loaded, so the
        // page stays blank.
        if (customer != null) {
            TextView customerIdView = (TextView) rootView.findViewById(R.id.title_id);
            // For example, an id of "42" shows as " #42".
            customerIdView.setText(" #" + customer.getId_customer());

            // Provisional header from the model with a placeholder total. showUserInfo replaces it
            // once the response arrives.
            setHeader(customer.getDate_add(), "-.--", customer.getName());

            loadCustomerInfo();
        }
    }

    @Override
    public void handleAction(Object data)
    {
        // Null data is ignored and the current customer stays.
        if (data != null) {
            CustomerModel prev = customer;
            customer = (CustomerModel) data;
            ordersSection.setCustomer(customer);

            // Reloads only when a customer was already set and the id changed. The first call, or
            // the same id again, leaves the first load to onActivityCreated.
            if (prev != null && !prev.getId_customer().equals(customer.getId_customer())) {
                reload();
            }

            Logger.log("customerId: " + customer.getId_customer());
        }
    }

    private void setupTabs()
    {
        // Uses the child fragment manager because the tab pages are nested in this fragment.
        pagerAdapter = new DetailsPagerAdapter(this, getChildFragmentManager());

        // The order of the addTab calls fixes the positions: orders 0, main info 1, addresses 2.
        pagerAdapter.addTab(ordersSection, R.string.title_orders, null);
        pagerAdapter.addTab(infoSection, R.string.str_main_info, null);
        pagerAdapter.addTab(addressesSection, R.string.str_addresses, null);

        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) rootView.findViewById(R.id.detail_tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // No auto refresh: a refresh would drop the custom tab views that updateCount writes to.
        tabLayout.setupWithViewPager(viewPager, false);
        int tabCount = tabLayout.getTabCount();

        // Keeps every page alive.
        viewPager.setOffscreenPageLimit(tabCount - 1);

        // Custom views are set after setupWithViewPager, which creates the TabLayout's tabs from
        // the adapter.
        for (int i = 0; i < tabCount; i++) {
            View customTab = pagerAdapter.createTabView(i);
            tabLayout.getTabAt(i).setCustomView(customTab);
        }
    }

    public void addOrder(OrderModel order)
    {
        if (ordersSection != null) {
            ordersSection.addOrder(order);
        }
    }

    @Override
    public void setLoading(boolean isLoading)
    {
        super.setLoading(isLoading);
        // INVISIBLE, not GONE: the pager must still be laid out so that its tab fragments are
        // created before the first response is handed to them.
        viewPager.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Empties the info rows, resets the date and total to placeholders, hides the name (null), and
     * clears the orders and main-info tabs.
     */
    public void clearDetails()
    {
        LinearLayout mainContainer = (LinearLayout) rootView.findViewById(R.id.main_layout);
        mainContainer.removeAllViews();

        setHeader("-", "-.--", null);

        ordersSection.reset();
        infoSection.clearViews();
    }

    /**
     * Needs a customer and created views, because it reads both right away.
     */
    public void reload()
    {
        TextView customerIdView = (TextView) rootView.findViewById(R.id.title_id);
        customerIdView.setText(" #" + customer.getId_customer());

        clearDetails();

        // Cancelling first stops the old task's onPostExecute, so a stale response cannot
        // overwrite the new load.
        if (task != null) {
            task.cancel(true);
        }

        // Without a connection the page stays cleared and only an error is shown.
        if (MainApp.getInstance().getCurrentConnection() == null) {
            ErrorNotifier errorNotifier = new ErrorNotifier(context, activity);
            errorNotifier.showError(1555561);
        } else {
            setHeader(customer.getDate_add(), "-.--", customer.getName());
            loadCustomerInfo();
        }
    }

    private void loadCustomerInfo()
    {
        if (MainApp.getInstance().getCurrentConnection() != null) {
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            }

            RequestParams requestParams = new RequestParams();
            // Asks for the first page of 25 orders for this customer id. Later pages are not
            // requested here.
            requestParams.setParam("call_function", "get_customers_info");
            requestParams.setParam("user_id", customer.getId_customer());
            requestParams.setParam("show", String.valueOf(25));
            requestParams.setParam("page", "1");

            // A new task is needed for each load, because an AsyncTask can be executed only once.
            task = new CustomerDetailsTask(this);
            task.execute(requestParams);
        }
    }

    void handleResponse(JSONObject response)
    {
        if (response.has("c_orders_count")) {
            try {
                ordersCount = 0;
                // A blank string keeps 0. For example, "  " gives 0 and "7" gives 7.
                if (!response.getString("c_orders_count").trim().equals("")) {
                    ordersCount = AppUtils.parseInt(response.getString("c_orders_count"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        pagerAdapter.updateCount(tabIndex, ordersCount);

        // Starts as an empty array, so a missing or malformed "customer_orders" leaves the orders
        // tab empty after reset.
        JSONArray orders = new JSONArray();

        if (response.has("customer_orders")) {
            try {
                orders = response.getJSONArray("customer_orders");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Resetting first keeps the new orders from being added after those of an earlier load.
        ordersSection.reset();
        ordersSection.notifyAction(orders);

        showCustomerInfo(response);
        infoSection.notifyAction(response);
        addressesSection.notifyAction(response);
    }

    private void showCustomerInfo(JSONObject response)
    {
        CustomerInfoParser customerInfoParser = new CustomerInfoParser(context);
        LinearLayout mainContainer = (LinearLayout) rootView.findViewById(R.id.main_layout);
        mainContainer.removeAllViews();

        ArrayList<InfoItem> customerInfo = customerInfoParser.parseUserInfo(response);

        // When the parser yields no rows, the container stays empty and the header keeps its
        // provisional values from the model.
        if (customerInfo.size() > 0) {
            showUserInfo(response);

            int itemCount = customerInfo.size();

            if (itemCount > 0) {
                View dateTotalDivider = rootView.findViewById(R.id.date_total_divider);
                dateTotalDivider.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < itemCount; ++i) {
                View v = createInfoItemView(customerInfo.get(i), R.layout.info_main_item);

                // Every row after the first shows its top divider. When i > 0 there are at least
                // two rows.
                if (itemCount > 1 && i > 0) {
                    View divider = v.findViewById(R.id.divider);
                    divider.setVisibility(View.VISIBLE);
                }

                mainContainer.addView(v);
            }
        }
    }

    private void showUserInfo(JSONObject response)
    {
        // If "user_info" is missing, the object stays empty and the header gets "--.--.--", "-.--"
        // and "". The empty name is not null, so the name view stays visible but blank.
        JSONObject userInfo = new JSONObject();

        try {
            userInfo = response.getJSONObject("user_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String date = "--.--.--";
        String total = "-.--";
        String name = "";

        if (userInfo.length() > 0) {
            try {
                // For example, "Ann" and "Lee" give "Ann Lee", and only "Lee" gives "Lee". A
                // "name" key replaces both.
                if (userInfo.has("firstname")) {
                    name += userInfo.getString("firstname");
                }

                if (userInfo.has("lastname")) {
                    if (!name.isEmpty()) {
                        name += " ";
                    }
                    
                    name += userInfo.getString("lastname");
                }
                
                if (userInfo.has("name")) {
                    name = userInfo.getString("name");
                }

                // The total is read from the top level of the response, not from user_info.
                if (response.has("sum_ords")) {
                    total = response.getString("sum_ords");
                }

                if (userInfo.has("date_add")) {
                    date = userInfo.getString("date_add");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setHeader(date, total, name);
    }

    /**
     * A null date or total leaves that view as it is. A null name hides the name view, and any
     * other name shows it.
     */
    private void setHeader(String date, String total, String name)
    {
        if (date != null) {
            TextView dateView = (TextView) rootView.findViewById(R.id.date_value);
            dateView.setText(AppUtils.htmlToSpanned(date));
        }

        if (total != null) {
            TextView totalView = (TextView) rootView.findViewById(R.id.total_sales);
            totalView.setText(AppUtils.htmlToSpanned(total));
        }

        TextView userName = (TextView) rootView.findViewById(R.id.customer_name);
        
        if (name != null) {
            userName.setText(AppUtils.htmlToSpanned(name));
            userName.setVisibility(View.VISIBLE);
        } else {
            userName.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the tab strip to its rest position, full scale and full opacity over 300 ms.
     * TitleAnimationListener calls this when its animation ends.
     */
    final void animateIn()
    {
        tabLayout.animate().translationY(0).scaleY(1.0f).alpha(1.0f)
            .setInterpolator(new DecelerateInterpolator())
            .setDuration(300)
            .start();

        // The page layout has no scroll view, so scrollView stays null and only the tabs animate.
        if (scrollView != null) {
            scrollView.animate().translationY(0).scaleY(1.0f).alpha(1.0f)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(300)
                .start();
        }
    }

    private void setupMenu()
    {
        if (toolbar != null) {
            // setupMenu is called only when isTwoPane() is true, so this picks details_menu_tablet.
            MenuInflater inflater = new MenuInflater(context);
            inflater.inflate(MainApp.getInstance().isTwoPane() ? R.menu.details_menu_tablet : R.menu.details_menu, toolbar.getMenu());

            // Stored in the inherited optionsMenu field as the menu this page uses.
            optionsMenu = toolbar.getMenu();
            toolbar.setOnMenuItemClickListener(new ToolbarMenuClickListener(this));
        }
    }

    @Override
    public void onDestroy()
    {
        // Cancels the running request so its result is not handed to a destroyed page. Any
        // exception here is ignored so that super.onDestroy still runs.
        try {
            if (task != null) {
                task.cancel(true);
            }
        } catch (Exception e) {
            // do nothing
        }

        super.onDestroy();
    }
}
