package com.ixvizo.newdesignassistant;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.abandoned_carts.AbandonedCartDetailsFragment;
import com.ixvizo.newdesignassistant.abandoned_carts.AbandonedCartsFragment;
import com.ixvizo.newdesignassistant.customers.CustomerDetailsFragment;
import com.ixvizo.newdesignassistant.customers.CustomerModel;
import com.ixvizo.newdesignassistant.customers.CustomersListFragment;
import com.ixvizo.newdesignassistant.dashboard.DashboardFragment;
import com.ixvizo.newdesignassistant.dashboard.DateRangeDialog;
import com.ixvizo.newdesignassistant.dashboard.DateRangeListener;
import com.ixvizo.newdesignassistant.fragments.ActionFragment;
import com.ixvizo.newdesignassistant.util.Logger;
import com.ixvizo.newdesignassistant.fragments.MenuFragment;
import com.ixvizo.newdesignassistant.orders.OrderDetailsFragment;
import com.ixvizo.newdesignassistant.orders.OrderModel;
import com.ixvizo.newdesignassistant.orders.OrdersFragment;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;
import com.ixvizo.newdesignassistant.preferences.PreferencesActivity;
import com.ixvizo.newdesignassistant.products.ProductDetailsFragment;
import com.ixvizo.newdesignassistant.products.ProductsFragment;
import com.ixvizo.newdesignassistant.widgets.CrossFadeSlidingPaneLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Tablet screen with up to four panes. paneState 1 is the dashboard alone, 12 is list plus detail,
 * 23 and 34 are deeper detail levels.
 */
public class TwoPaneActivity extends ParentActivity implements  DateRangeListener {

    // tablet two panes layout
    public int paneState = 1;
    RelativeLayout slidingLayout;
    LinearLayout dualPane;
    LinearLayout paneOne;
    LinearLayout paneTwo;
    LinearLayout paneThree;
    LinearLayout paneFour;
    /**
     * -1 means no section is shown yet. changePane reads it to restore the section's detail tag.
     */
    int currentSection = -1;
    public String detailTag = null;
    int pendingSection = -1;
    int initialPaneState = 1;
    int middlePaneWidth;
    int paneWidth = 450;
    /**
     * Both stay 0 until the first collapse to three panes saves them.
     */
    int savedLeftMargin;
    int savedRightPaneWidth;
    Toolbar toolbar;
    TextView titleView;
    boolean dateFilterActive = false;
    private SearchView searchView;
    PreferenceController preferences;

    // sliding layout
    ImageView appIcon;
    CrossFadeSlidingPaneLayout slidingPaneLayout;
    ActionBar actionBar;
    private View toolbarView;

    // date spinner
    TextView dateSpinner;
    // date spinner's items
    String[] spinnerItems;

    Dialog dialog;

    // date filter
    int dateFilter;
    /**
     * Milliseconds, used only when dateFilter is 11.
     */
    long dateFilterFrom;
    long dateFilterTo;

    // animation
    boolean animating = false;

    // drawer menu items
    int[] menuIds = {
            R.id.md_dashboard,
            R.id.md_orders,
            R.id.md_customers,
            R.id.md_products,
            R.id.md_abandoned_carts
        };

    View.OnClickListener menuClickListener = new TwoPaneSectionClickListener(this);
    View.OnClickListener detailClickListener = new TwoPaneDialogClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.twopane);

        MainApp.getInstance().setTwoPane(true);

        // paneWidth starts at 450 dp and becomes pixels only here. At density 2.0 it is 900 px.
        // Any read before this line gets the dp number.
        paneWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paneWidth, context.getResources().getDisplayMetrics());

        slidingPaneLayout = (CrossFadeSlidingPaneLayout) findViewById(R.id.sliding_pane_layout);
        slidingPaneLayout.setSliderFadeColor(Color.TRANSPARENT);

        // set the toolbar in the activity
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before getSupportActionBar, which returns the bar set here.
        setSupportActionBar(toolbar);
        toolbarView = findViewById(R.id.toolbar);

        titleView = (TextView) findViewById(R.id.toolbar_title);

        titleView.setText(getResources().getString(R.string.title_dashboard));

        actionBar = getSupportActionBar();

        if (actionBar != null) {

            // enable the hamburger icon
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_menu);
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.my_drawer_layout);

        toolbarTitle = (TextView) findViewById(R.id.dashboard_connection_title);

        // bottom bars
        findBottomBars();

		// bind views for navigation drawer
        initDrawerViews();

        // enable listener for the panes of the sliding layout
        slidingPaneLayout.setPanelSlideListener(new TwoPaneSlideListener(this));

        // left pane
        dualPane = (LinearLayout) findViewById(R.id.dual_pane);
        paneOne = (LinearLayout) findViewById(R.id.pane_one);
        paneTwo = (LinearLayout) findViewById(R.id.pane_two);
        paneThree = (LinearLayout) findViewById(R.id.pane_three);
        paneFour = (LinearLayout) findViewById(R.id.pane_four);

        slidingLayout = (RelativeLayout) findViewById(R.id.sliding_layout);

        // monitor the layout of the paneTwo
        ViewTreeObserver vto = paneTwo.getViewTreeObserver();

        // A global layout listener runs on every layout pass while it stays registered.
        vto.addOnGlobalLayoutListener(new MeasuredWidthListener(this));

        preferences = PreferenceController.getInstance();

        appIcon = (ImageView) findViewById(R.id.md_app_icon);
        appIcon.setOnClickListener(new AppIconClickListener(this));

        // This local toolbar is the left pane's toolbar and shadows the field. The search view is
        // taken from its menu before setupSearchView uses it.
        Toolbar toolbar = (Toolbar) findViewById(R.id.left_pane_toolbar);
        new MenuInflater(this).inflate(R.menu.top_menu_tablet, toolbar.getMenu());
        searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));

        // set up the search view
        setupSearchView();

        Intent intent = getIntent();

        String intentAction = null;
        int startSection = 0;

        if (intent != null) {

            intentAction = intent.getAction();

            // reset intent action, because once we use the intent
            // we don't want to use it on any other creation of the activity
            intent.setAction(null);
        }

        // Only on a fresh start. After recreation the fragment manager restores the fragments
        // itself.
        if (savedInstanceState == null) {

            // if the intent is not null and has action = open_ordersFragment we have to display
            // the orders fragment with the order which's ID we receive
            if ((intentAction != null)
                    && intentAction.equals("open_ordersFragment")) {

                startSection = 1;

                currentSection = -1;

                if (intent.hasExtra("open_order_id")) {

                    int orderId = intent.getIntExtra("open_order_id", 0);

                    // 0 is the default for a missing extra, so only positive ids open a detail.
                    if (orderId > 0) {

                        // show the order's details fragment
                        showDetail(11, new OrderModel(orderId));
                    }
                }

                // if the intent is not null and has action = open_customersFragment we have to
                // display the customers fragment with the customer which's ID we receive
            } else if ((intentAction != null)
                        && intentAction.equals("open_customersFragment")) {

                startSection = 2;

                currentSection = -1;

                if (intent.hasExtra("open_customer_id")) {

                    int customerId = intent.getIntExtra("open_customer_id", 0);

                    if (customerId > 0) {
                        showDetail(22, new CustomerModel(customerId));
                    }
                }
            }
        }

        // init the date spinner's items
        spinnerItems = getResources().getStringArray(R.array.dashboard_spinner);

        dateSpinner = (TextView) findViewById(R.id.spinner_date);

        // get the last set date filter value
        dateFilter = preferences.getIntOrDefault("date_filter", 0);

        // 11 is the custom date range
        if (dateFilter == 11) {

            dateFilterFrom = preferences.getLong("date_filter_from");
            dateFilterTo = preferences.getLong("date_filter_to");

            setDateRangeText(dateSpinner, dateFilterFrom, dateFilterTo);
        } else {

            // set date filter text
            dateSpinner.setText(spinnerItems[dateFilter]);
        }

        // set up the date filter popup
        setupDateFilterPopup();

        // select the page
        selectPage(startSection);
    }

    // bind views for navigation drawer
    @Override
    public void initDrawerViews() {

        // init the drawer menu items
        super.initDrawerViews();

        navigationView.setNavigationItemSelectedListener(new TwoPaneDrawerItemListener(this));

        // drawer menu
        for (int menuId : menuIds) {

            findViewById(menuId).setOnClickListener(menuClickListener);
        }

        // Abandoned carts stays in menuIds, so it gets a click listener; its entry starts hidden
        // until showAbandonedCarts shows it.
        findViewById(R.id.md_abandoned_carts).setVisibility(View.GONE);
    }

    // report spinner / date filter
    void setupDateFilterPopup() {

        spinnerItems = getResources().getStringArray(R.array.dashboard_spinner);

        final PopupWindow popupWindow = new PopupWindow(this);

        // list adapter with the date filters
        ArrayAdapter listAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, spinnerItems);

        ListView listView = new ListView(this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new DateFilterItemClickListener(this, popupWindow));

        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_shadow));
        popupWindow.setContentView(listView);
        popupWindow.setFocusable(true);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);

        dateSpinner.setOnClickListener(new PopupAnchorClickListener(this, popupWindow));
    }

    void updateDateFilter(final int dateFilter, final long dateFrom, final long dateTo) {

        // The date filter is applied to the active section's fragment, found by tag. A fragment
        // added by a commit that has not run yet is not found, and gets the filter through its
        // arguments instead.
        MenuFragment fragment = (MenuFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);

        if (fragment != null) {

            // The retained fragment reads its period from its arguments again when it is
            // re-created, so they follow the period chosen since.
            if (fragment.getArguments() != null) {
                putPeriod(fragment.getArguments(), dateFilter, dateFrom, dateTo);
            }

            // if the selected date filter is a custom range
            if (dateFilter == 11) {

                // if there are valid dates to be set
                if ((dateFrom > 0) || (dateTo > 0)) {

                    // Dates are sent as month/day/four-digit year with ASCII digits, whatever the
                    // device's locale.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

                    Calendar calendar = new GregorianCalendar();

                    calendar.setTimeInMillis(dateFrom);

                    // format the from date
                    String sqlDateFrom = simpleDateFormat.format(calendar.getTime());

                    calendar.setTimeInMillis(dateTo);

                    // format the to date
                    String sqlDateTo = simpleDateFormat.format(calendar.getTime());

                    // set the date filter values
                    fragment.setFilterValue(sqlDateFrom, sqlDateTo);
                }
            } else {

                fragment.setTitleResource(dateFilter);
            }
        }
    }

    // build the popup menu of the tablet's drawer
    PopupMenu showDrawerMenu(View anchor) {

        // create the popup menu on the anchor view
        PopupMenu popupMenu = new PopupMenu(context, anchor);

        // inflate the popup menu
        popupMenu.getMenuInflater().inflate(R.menu.drawer_popup_menu, popupMenu.getMenu());

        // handle clicks
        popupMenu.setOnMenuItemClickListener(new TwoPaneMenuItemListener(this));

        return popupMenu;
    }

    @Override
    public void onDateRangeSelected(long startDate, long endDate) {

        Log.d("testtest", "onFinishDateRangeDialog: " + startDate + " - " + endDate);

        // Only a range with both ends set becomes the custom filter (11) and is persisted.
        if ((startDate != 0) && (endDate != 0)) {

            // set the from date of the filter
            this.dateFilterFrom = startDate;

            // set the to date of the filter
            this.dateFilterTo = endDate;

            // set the date filter to the custom range
            dateFilter = 11;

            preferences.putInt("date_filter", dateFilter);

            setDateRangeText(dateSpinner, startDate, endDate);

            // save the dates
            preferences.putLong("date_filter_from", startDate);
            preferences.putLong("date_filter_to", endDate);

            updateDateFilter(11, startDate, endDate);
        }
    }

    @Override
    public void selectPage(final int page) {

        // show the given menu section
        showSection(page);

        // update the left drawer menu's selection, the ordered products list belongs to products
        updateMenuSelection(page == 5 ? 3 : page);
    }

    @Override
    public void setLoading(boolean show) {

        // try to get the dateSpinner from the activity layout
        if (dateSpinner == null) {

            dateSpinner = (TextView) findViewById(R.id.spinner_date);
        }

        // set the date spinner's visibility
        dateSpinner.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateMenuSelection(int section) {

        // section is a position in the navigation menu, so it must be a valid item index. Callers
        // map section 5 to 3 first.
        navigationView.getMenu().getItem(section).setChecked(true);

        for (int menuId : menuIds) {

            if ((section == 0)
                && (menuId == R.id.md_dashboard)) {

                findViewById(menuId).setSelected(true);

            } else if ((section == 1)
                && (menuId == R.id.md_orders)) {

                findViewById(menuId).setSelected(true);

            } else if ((section == 2)
                && (menuId == R.id.md_customers)) {

                findViewById(menuId).setSelected(true);

            } else if (((section == 3)
                            && (menuId == R.id.md_products))) {

                findViewById(menuId).setSelected(true);

            } else if ((section == 4)
                    && (menuId == R.id.md_abandoned_carts)) {

                findViewById(menuId).setSelected(true);

            } else {

                findViewById(menuId).setSelected(false);
            }
        }
    }

    /**
     * Sections are 0 dashboard, 1 orders, 2 customers, 3 products, 4 abandoned carts and 5
     * products limited to ordered ones. Sections 3 and 5 share one fragment tag, so they share one
     * fragment instance.
     */
    private synchronized void showSection(final int section) {

        String oldFragmentTag = currentFragmentTag;

        // create a menu fragment
        MenuFragment sectionFragment = null;

        // get the title of the given fragment
        String fragmentTitle = getResources().getString(R.string.title_dashboard);

        if (section == 0) {

            currentFragmentTag = "dashboardFragment";
            fragmentTitle = getResources().getString(R.string.title_dashboard);
            paneState = 1;

            setLoading(true);

        } else if (section == 1) {

            currentFragmentTag = "ordersFragment";
            fragmentTitle = getResources().getString(R.string.title_orders);
            paneState = 12;

            setLoading(true);

        } else if (section == 2) {

            currentFragmentTag = "customersFragment";
            fragmentTitle = getResources().getString(R.string.title_customers);
            paneState = 12;

            setLoading(true);

        } else if ((section == 3) || (section == 5)) {

            // Product sections do not call setLoading, so the date spinner keeps whatever
            // visibility it had.
            currentFragmentTag = "productsFragment";
            fragmentTitle = getResources().getString(R.string.title_products);
            paneState = 12;

        } else if (section == 4) {

            currentFragmentTag = "abandonedCartFragment";
            fragmentTitle = getResources().getString(R.string.title_abandoned_carts);
            paneState = 12;

            setLoading(true);
        }

        toolbarTitle.setVisibility(section == 0 ? View.VISIBLE : View.GONE);

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // if there is an active section
            if ((oldFragmentTag != null)
                    && !oldFragmentTag.equals(currentFragmentTag)) {

                Fragment fragment = fragmentManager.findFragmentByTag(oldFragmentTag);

                // if there is an active section
                if (fragment != null) {

                    // clear the searched text from the menu search
                    searchDashboard("");

                    fragmentTransaction.hide(fragment);
                }
            }

            sectionFragment = (MenuFragment) fragmentManager.findFragmentByTag(currentFragmentTag);

            // if the fragment is not in the fragment manager we create first time a the MenuFragment
            if (sectionFragment == null) {

                if (section == 0) {

                    sectionFragment = new DashboardFragment();
                } else if (section == 1) {

                    sectionFragment = new OrdersFragment();
                } else if (section == 2) {

                    sectionFragment = new CustomersListFragment();
                } else if ((section == 3)
                        || (section == 5)) {

                    sectionFragment = new ProductsFragment();
                } else if (section == 4) {

                    sectionFragment = new AbandonedCartsFragment();
                }

                // An unknown section keeps the previous tag, so the current fragment is normally
                // reused. This return happens only when no fragment exists under that tag either,
                // and it leaves the transaction uncommitted.
                if (sectionFragment == null) {

                    return;
                }

                Bundle args = new Bundle();

                putPeriod(args, dateFilter, dateFilterFrom, dateFilterTo);

                if (section == 5) {

                    args.putBoolean("ordred_products", true);
                }

                sectionFragment.setArguments(args);

                // add the new fragment in frame one
                fragmentTransaction.add(R.id.frame_one, sectionFragment, currentFragmentTag);

                // otherwise use the existing fragment from the fragment manager
            } else {

                // An existing products fragment is switched to ordered-only (5) or all products (3)
                // here, because its arguments were fixed when it was created.
                if ((section == 3) || (section == 5)) {

                    ((ProductsFragment) sectionFragment).setOrderedOnly(section == 5);
                }

                // show the existing fragment finally
                fragmentTransaction.show(sectionFragment);
            }

        // the current section will be the new opened section
        currentSection = section;

        // if there was an opened detail before
        if (detailTag != null) {

            // find the opened detail fragment
            ActionFragment fragment = (ActionFragment) fragmentManager.findFragmentByTag(detailTag);

            // we hide the given detail
            if (fragment != null) {

                fragmentTransaction.hide(fragment);
            }
        }

        // hide the fragment frame while switching
        findViewById(R.id.frame_one).setVisibility(View.GONE);

        // update menu selection
        if (section == 5) {

            updateMenuSelection(3);

        } else {

            updateMenuSelection(section);
        }

        // if we have a dashboard fragment which has another
        // layout for the two panes we have to set
        // the width of the window one again!!!
        if (section == 0) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            paneOne.setLayoutParams(layoutParams);

        } else {

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) paneOne.getLayoutParams();

            layoutParams.width = paneWidth;

            paneOne.setLayoutParams(layoutParams);
        }

        // finally commit
        fragmentTransaction.commitAllowingStateLoss();

        titleView.setText(fragmentTitle);

        findViewById(R.id.frame_one).setVisibility(View.VISIBLE);

        updateDateFilter(dateFilter, dateFilterFrom, dateFilterTo);

        // Never null here: a missing fragment is either created above or the method has already
        // returned.
        sectionFragment.reloadData();

        // update the bottom bar
        updateBottomBar(section);
    }

    public void showDetail(int id, Parcelable data) {

        int toFrame = R.id.frame_three;

        String oldFragmentTag = detailTag;

        String detailTitle = null;

        // Ids map to a frame and a pane state. 11, 22, 33 and 44 open in frame_two at state 12.
        // 111, 222 and 333 open in frame_three at state 23. 444 opens in frame_four at state 34.
        int requiredPaneState = 12;

        if (id == 11) {

            detailTag = "OrderDetails";

            toFrame = R.id.frame_two;
            requiredPaneState = 12;

        } else if (id == 33) {

            detailTag = "ProductDetails";

            toFrame = R.id.frame_two;
            requiredPaneState = 12;

        } else if (id == 22) {

            detailTag = "CustomerDetails";

            toFrame = R.id.frame_two;
            requiredPaneState = 12;

        } else if (id == 444) {

            detailTag = "CustomerOrderProductDetails";

            detailTitle = getResources().getString(R.string.title_order_details);

            toFrame = R.id.frame_four;
            requiredPaneState = 34;

        } else if (id == 111) {

            detailTag = "OrderProductDetails";

            detailTitle = getResources().getString(R.string.title_order_details);

            requiredPaneState = 23;

        } else if (id == 111) {

            detailTag = "OrderProductDetails";

            detailTitle = getResources().getString(R.string.title_order_details);

            requiredPaneState = 23;

        } else if (id == 222) {

            detailTag = "CustomerOrderDetails";

            detailTitle = getResources().getString(R.string.title_customer_details);

            requiredPaneState = 23;

        } else if (id == 44) {

            detailTag = "AbandonedCartDetails";

            toFrame = R.id.frame_two;
            requiredPaneState = 12;

        } else if (id == 333) {

            detailTag = "AbandonedCartProductDetails";

            detailTitle = getResources().getString(R.string.title_abandoned_cart_details);

            requiredPaneState = 23;

        } else {

            // For an unknown id detailTag keeps its previous value. The previous detail then gets
            // this data and is shown again; if it does not exist, the method returns without
            // committing.
            toFrame = R.id.frame_two;
            requiredPaneState = 12;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // if there was a detail before
        if ((oldFragmentTag != null)

            // and the old is not the same as the new
            && !oldFragmentTag.equals(detailTag)

                // and the new pane state is the current state or the TWO PANES state
                && ((requiredPaneState == paneState) || (requiredPaneState == 12))) {

            Fragment fragment = fragmentManager.findFragmentByTag(oldFragmentTag);

            // if there is a fragment with the old tag, we hide or remove it
            if (fragment != null) {

                if (requiredPaneState == 12) {

                    fragmentTransaction.hide(fragment);

                } else {

                    fragmentTransaction.remove(fragment);
                }
            }
        }

        // we try to find the requested fragment by its tag
        ActionFragment fragment = (ActionFragment) fragmentManager.findFragmentByTag(detailTag);

        Logger.log("currentFragment: " + fragment);

        // if we could not find the fragment by its tag, we have to create a new one
        if (fragment == null) {

            // The customer-order detail (222) reuses OrderDetailsFragment. Product detail (33) and
            // the order-product (111), abandoned-cart-product (333) and 444 details all use
            // ProductDetailsFragment.
            if ((id == 11) || (id == 222)) {

                fragment = new OrderDetailsFragment();

            } else if ((id == 33)
                    || (id == 111)
                    || (id == 444)
                    || (id == 333)) {

                fragment = new ProductDetailsFragment();

            } else if (id == 22) {

                fragment = new CustomerDetailsFragment();

            } else if (id == 44) {

                fragment = new AbandonedCartDetailsFragment();
            }

            if (fragment == null) {

                return;
            }

            // The data is handed over before the add is committed, so a new fragment already holds
            // it when it attaches.
            fragment.handleAction(data);

            fragmentTransaction.add(toFrame, fragment, detailTag);

        } else {

            fragment.handleAction(data);

            fragmentTransaction.show(fragment);
        }

        fragmentTransaction.commitAllowingStateLoss();

        if (detailTitle != null) {

            titleView.setText(detailTitle);
        }

        // Only states deeper than two panes trigger a pane change. A request for state 12 never
        // collapses an opened third or fourth pane.
        if ((requiredPaneState > 12) && (requiredPaneState != paneState)) {

            changePane(requiredPaneState);
        }
    }

    public void hideDetail(String tag) {

        // tag is read only when detailTag is null, and must then be non-null. Only the fragment
        // under detailTag is hidden, whatever tag is passed.
        if ((detailTag != null) || tag.equals(currentFragmentTag)) {

            FragmentManager fragmentManager = getSupportFragmentManager();

            Fragment fragment = fragmentManager.findFragmentByTag(detailTag);

            if (fragment != null) {

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.hide(fragment);

                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        new MenuInflater(this).inflate(R.menu.two_pane_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {

            // The home button steps back one pane level, as back does. From states 1 and 12 it
            // toggles the sliding pane instead.
            if (paneState == 34) {

                changePane(23);

            } else if (paneState == 23) {

                changePane(12);

            } else {

                if (slidingPaneLayout.isOpen()) {

                    slidingPaneLayout.closePane();

                } else {

                    slidingPaneLayout.openPane();
                }
            }

            return true;
        }

        switch (id) {

            // The filter item is consumed without any action.
            case R.id.action_filter:

                return true;

            case R.id.app_settings:

                Intent settingsIntent = new Intent();
                settingsIntent.setClass(context, PreferencesActivity.class);
                startActivity(settingsIntent);

                return true;
        }

        return false;
    }

    private void setupSearchView() {

        Logger.log("searchView: " + searchView);

        if (searchView != null) {

            searchView.setIconifiedByDefault(true);

            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            if (searchManager != null) {

                SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
                searchView.setSearchableInfo(info);
            }

            searchView.setOnCloseListener(new TwoPaneSearchCloseListener(this));

            searchView.setOnSearchClickListener(new TwoPaneSearchClickListener(this));

            searchView.setOnQueryTextListener(new TwoPaneSearchQueryListener(this));
        }
    }

    final void showCustomDateRange() {
        // Reuses the dialog already added under this tag instead of adding a second one. Unlike
        // the other transactions here, this uses commit(), which throws if the state has already
        // been saved.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("DateRangeDialog");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (prev == null) {
            DateRangeDialog dateRangeDialog = new DateRangeDialog();
            ft.add(dateRangeDialog, "DateRangeDialog");
        } else {
            ft.show(prev);
        }
        ft.commit();
    }

    /**
     * Only 12→23, 23→34, 34→23 and 23→12 change anything. Any other pair leaves panes, state and
     * title as they are.
     */
    public void changePane(int paneState) {

        String detailTitle = null;

        if ((this.paneState == 12) && ((paneState == 23))) {

            // animatePanes reads this.paneState to choose its widths and whether to collapse the
            // sliding layout, so the field must still hold the old state here. It is updated only
            // after this call, and the same order is kept in every branch.
            animatePanes(paneOne, paneTwo, paneThree, false);

            // set the new pane state to the opened three panes
            this.paneState = 23;

            if (actionBar != null) {

                actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
            }

        } else if ((this.paneState == 23) && ((paneState == 34))) {

            animatePanes(paneTwo, paneThree, paneFour, false);

            this.paneState = 34;

        } else if ((this.paneState == 34) && ((paneState == 23))) {

            animatePanes(paneTwo, paneThree, paneFour, true);

            // set the new pane state to the opened three panes
            this.paneState = 23;

            // Stepping back removes the deepest detail. Only the customers section gets detailTag
            // reset to its order detail; for other sections detailTag still names the removed
            // fragment.
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            ActionFragment fragment = null;

            fragment = (ActionFragment) fragmentManager.findFragmentByTag(detailTag);

            if (fragment != null) {

                fragmentTransaction.remove(fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }

            if (currentSection == 2) {

                detailTag = "CustomerOrderDetails";

                detailTitle = getResources().getString(R.string.title_customer_details);
            }

        } else if ((this.paneState == 23) && ((paneState == 12))) {

            animatePanes(paneOne, paneTwo, paneThree, true);

            // set the new pane state to the opened two panes
            this.paneState = 12;

            // set the up indicator of the toolbar
            // to drawable menu drawable
            if (actionBar != null) {

                actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_menu);
            }

            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            ActionFragment fragment = null;

            // try to find the opened detail fragment by its tag
            fragment = (ActionFragment) fragmentManager.findFragmentByTag(detailTag);

            if (fragment != null) {

                fragmentTransaction.remove(fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }

            // Restores detailTag to the section's own detail so a later showDetail hides the right
            // fragment. Section 5 matches none of these checks and keeps the old tag.
            if (currentSection == 1) {

                detailTag = "OrderDetails";

                detailTitle = getResources().getString(R.string.title_orders);
            }

            if (currentSection == 2) {

                detailTag = "CustomerDetails";

                detailTitle = getResources().getString(R.string.title_customers);
            }

            if (currentSection == 3) {

                detailTag = "ProductDetails";

                detailTitle = getResources().getString(R.string.title_products);
            }

            if (currentSection == 4) {

                detailTag = "AbandonedCartDetails";

                detailTitle = getResources().getString(R.string.title_abandoned_carts);
            }

        }

        if (detailTitle != null) {

            titleView.setText(detailTitle);
        }
    }

    private void animatePanes(View paneToHide, View paneToLeave, View paneToShow, boolean reverse) {

        ValueAnimator paneToHideMarginAnimator = null;

        ValueAnimator paneToLeaveWidthAnimator = null;

        ValueAnimator slidingWidthAnimator = null;
        ValueAnimator slidingLeftMarginAnimator = null;

        // Captured only once, at the first call where paneTwo has a measured width. A later resize
        // does not update it, so the reverse animation always restores this first width.
        if ((paneTwo.getMeasuredWidth() > 0) && (middlePaneWidth <= 0)) {

            middlePaneWidth = paneTwo.getMeasuredWidth();
        }

        List<Animator> animatorList = new ArrayList<>();

        // width animation of the paneToLeave
        paneToLeaveWidthAnimator = ValueAnimator.ofInt(paneToLeave.getWidth(), paneWidth);

        if (reverse) {

            // paneState still holds the state being left. On 34→23 the middle pane returns to the
            // dual pane width minus one pane, for example 2000 − 900 = 1100 px. On 23→12 it
            // returns to the width first measured for paneTwo.
            if (paneState == 34) {

                paneToLeaveWidthAnimator = ValueAnimator.ofInt(paneToLeave.getWidth(), dualPane.getWidth() - paneWidth);

            } else {

                paneToLeaveWidthAnimator = ValueAnimator.ofInt(paneToLeave.getWidth(), middlePaneWidth);
            }
        }

        paneToLeaveWidthAnimator.addUpdateListener(new WidthAnimatorListener(this, paneToLeave));

        animatorList.add(paneToLeaveWidthAnimator);

        // left margin animation of the paneToHide to hide or show it
        paneToHideMarginAnimator = ValueAnimator.ofInt(0, -paneWidth);

        if (reverse) {

            paneToHideMarginAnimator = ValueAnimator.ofInt(-paneWidth, 0);
        }

        paneToHideMarginAnimator.addUpdateListener(new LeftMarginAnimatorListener(this, paneToHide));

        animatorList.add(paneToHideMarginAnimator);

        // if we should hide/show the left sliding layout
        if ((paneState == 12) && !reverse) {

            // The width and margin are saved only on the first collapse (while still 0). Every
            // later expansion restores these first values. If a reverse runs before any collapse,
            // it animates from 0 to 0.
            if (savedRightPaneWidth <= 0) {

                savedRightPaneWidth = slidingLayout.getWidth();
            }

            slidingWidthAnimator = ValueAnimator.ofInt(savedRightPaneWidth, 0);

            SlidingPaneLayout.LayoutParams param = (SlidingPaneLayout.LayoutParams) dualPane.getLayoutParams();

            if (savedLeftMargin <= 0) {

                savedLeftMargin = param.leftMargin;
            }

            slidingLeftMarginAnimator = ValueAnimator.ofInt(savedLeftMargin, 0);

        } else if ((paneState == 23) && reverse) {

            slidingWidthAnimator = ValueAnimator.ofInt(0, savedRightPaneWidth);
            slidingLeftMarginAnimator = ValueAnimator.ofInt(0, savedLeftMargin);
        }

        if (slidingLeftMarginAnimator != null) {

            slidingLeftMarginAnimator.addUpdateListener(new SlidingPaneLeftMarginListener(this));

            animatorList.add(slidingLeftMarginAnimator);
        }

        if (slidingWidthAnimator != null) {

            slidingWidthAnimator.addUpdateListener(new SlidingPaneWidthListener(this));

            animatorList.add(slidingWidthAnimator);
        }

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(animatorList);

        // All width and margin animators run together over 700 ms, so the panes move as one block.
        animatorSet.setDuration(700);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        animatorSet.start();
    }

    @Override
    public void refreshData() {

        Handler handler = new Handler();

        // A Handler created here posts to the looper of the calling thread, and the task runs
        // after 1000 ms.
        handler.postDelayed(new AdLoadTask(this), 1000);
    }

    /**
     * 0 until the first hint, so the first press on the dashboard always shows the hint.
     */
    private long lastBackPressTime;

    @Override
    public void onBackPressed() {

        // Back first unwinds pane levels: 34→23→12. Then it closes the sliding pane, then returns
        // to the dashboard. Only on the dashboard can it lead to exit.
        if (paneState == 34) {

            changePane(23);

        } else if (paneState == 23) {

            changePane(12);

        } else if (paneState == 12) {

            if (slidingPaneLayout.isOpen()) {

                slidingPaneLayout.closePane();

            } else {

                paneState = 1;

                updateMenuSelection(0);

                showSection(0);
            }

        } else if (slidingPaneLayout.isOpen()) {

            slidingPaneLayout.closePane();

        } else if (lastBackPressTime + 2000 > System.currentTimeMillis()) {

            System.exit(0);
            finish();
            moveTaskToBack(true);

        } else {

            Toast.makeText(context, getResources().getString(R.string.press_to_exit), Toast.LENGTH_SHORT).show();

            lastBackPressTime = System.currentTimeMillis();
        }
    }
}
