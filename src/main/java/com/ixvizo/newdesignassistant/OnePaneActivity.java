/*
 * Single-pane main screen with a toolbar, a navigation drawer and a bottom bar. Page indexes 0 to
 * 5 switch between fragments kept by tag, which are hidden and shown rather than replaced; indexes
 * 3 and 5 share one products fragment. On a fresh start, the action and extras set by MainActivity
 * can open the orders or customers page and launch a detail screen over it. The dashboard date
 * filter is an index into the dashboard_spinner titles and is kept in preferences; index 11 means
 * a custom range stored as from/to milliseconds. New fragments get the period through their
 * arguments, while shown ones get it through refreshDateFilter. The drawer, search and
 * choice-dialog callbacks are separate listener classes given this activity.
 */
package com.ixvizo.newdesignassistant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.abandoned_carts.AbandonedCartsFragment;
import com.ixvizo.newdesignassistant.fragments.MenuFragment;
import com.ixvizo.newdesignassistant.customers.CustomerDetailsActivity;
import com.ixvizo.newdesignassistant.customers.CustomerModel;
import com.ixvizo.newdesignassistant.customers.CustomersListFragment;
import com.ixvizo.newdesignassistant.dashboard.DashboardFragment;
import com.ixvizo.newdesignassistant.dashboard.DateRangeDialog;
import com.ixvizo.newdesignassistant.dashboard.DateRangeListener;
import com.ixvizo.newdesignassistant.orders.OrderDetailsActivity;
import com.ixvizo.newdesignassistant.orders.OrderModel;
import com.ixvizo.newdesignassistant.orders.OrdersFragment;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;
import com.ixvizo.newdesignassistant.products.ProductsFragment;
import com.ixvizo.newdesignassistant.util.AdsManager;
import com.ixvizo.newdesignassistant.util.Logger;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class OnePaneActivity extends ParentActivity implements DateRangeListener {

	Toolbar toolbar;

	private SearchView searchView;
	/**
	 * Time of the last back press on the dashboard; a second press within 2000 ms of it exits.
	 */
	private long lastBackPressTime;

	PreferenceController preferences;

	ActionBarDrawerToggle actionBarDrawerToggle;

	TextView dateTextView;
	String[] dashboardTitles;
	/**
	 * Index into dashboardTitles, or 11 for a custom range; -1 only until onCreate reads the saved
	 * value.
	 */
	int currentDateFilter = -1;

	Dialog singleChoiceDialog;

	Runnable runnable;

	/**
	 * Start and end of the custom range in epoch milliseconds; they matter only while the filter
	 * is 11 and are 0 until a range is loaded or chosen.
	 */
	long dateFrom;
	long dateTo;

	View.OnClickListener dateClickListener = new DateClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onepane);

		// Tells code that reads MainApp.isTwoPane that the one-pane layout is active.
		MainApp.getInstance().setTwoPane(false);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
		}

		findBottomBars();

		drawerLayout = (DrawerLayout) findViewById(R.id.my_drawer_layout);
		initDrawerViews();

		preferences = PreferenceController.getInstance();

		actionBarDrawerToggle = new OnePaneDrawerToggle(
				this,
				this,
				drawerLayout,
				toolbar,
				R.string.app_name,
				R.string.app_name
		);

		drawerLayout.setDrawerListener(actionBarDrawerToggle);

		// Open selected activity if it is set.
		Intent intent = getIntent();
		String openFragment;

		if (intent != null) {
			openFragment = getIntent().getAction();
			// Clearing the action means later reads of this intent no longer see the request to
			// open a list.
			intent.setAction(null);
		} else {
			openFragment = null;
		}

		int pageIndex = 0;

		// The request is honoured only on a first start; after a restore pageIndex stays 0.
		if (savedInstanceState == null) {
			if (openFragment != null && openFragment.equals("open_ordersFragment")) {
				if (intent.hasExtra("open_order_id")) {
					int orderId = intent.getIntExtra("open_order_id", 0);
					pageIndex = 1;

					// The detail screen is started before selectPage, so it opens on top of the
					// orders page; a missing or zero id opens only the list.
					if (orderId > 0) {
						showOrderDetails(orderId);
					}
				}
				pageIndex = 1;
			} else if (openFragment != null && openFragment.equals("open_customersFragment")) {
				if (intent.hasExtra("open_customer_id")) {
					int customerId = intent.getIntExtra("open_customer_id", 0);
					pageIndex = 2;

					if (customerId > 0) {
						showCustomerDetails(customerId);
					}
				}
				pageIndex = 2;
			}
		}

		dashboardTitles = getResources().getStringArray(R.array.dashboard_spinner);

		dateTextView = (TextView) findViewById(R.id.spinner_date);
		dateTextView.setOnClickListener(dateClickListener);

		// 0 when no filter has been saved yet.
		currentDateFilter = preferences.getIntOrDefault(
				"date_filter",
				0
		);

		Logger.log("currentDateItem: " + currentDateFilter);

		// 11 is the custom date range item
		if (currentDateFilter == 11) {
			dateFrom = preferences.getLong("date_filter_from");
			dateTo = preferences.getLong("date_filter_to");

			setDateRangeText(dateTextView, dateFrom, dateTo);
		} else {
			// Any saved value other than 11 must be a valid index into dashboardTitles.
			dateTextView.setText(dashboardTitles[currentDateFilter]);
		}

		ArrayAdapter<String> singleChoiceAdapter = new ArrayAdapter<>(
				context,
				android.R.layout.simple_spinner_dropdown_item,
				android.R.id.text1,
				dashboardTitles
		);

		AlertDialog.Builder singleChoiceBuilder = new AlertDialog.Builder(context);

		// -1 leaves no item checked when the dialog opens.
		singleChoiceBuilder.setSingleChoiceItems(singleChoiceAdapter, -1, new SingleChoiceListener(this));

		singleChoiceDialog = singleChoiceBuilder.create();

		// Called last because a newly created fragment takes its period from currentDateFilter,
		// dateFrom and dateTo, which are only set above.
		selectPage(pageIndex);
	}

	@Override
	public void setLoading(boolean isLoading) {
		// The loading card is shown by showFragment for every page except products and is hidden
		// through this method.
		LinearLayout cardItemView = (LinearLayout) findViewById(R.id.card_item_view);

		if (isLoading) {
			cardItemView.setVisibility(View.VISIBLE);
		} else {
			cardItemView.setVisibility(View.GONE);
		}
	}

	/**
	 * Index 0 is the dashboard, 1 orders, 2 customers, 3 and 5 products, and 4 abandoned carts.
	 * For any other index the tag stays the current one: the current fragment is shown again under
	 * the dashboard title, or, if no fragment has that tag, the method returns before committing
	 * anything.
	 */
	private void showFragment(int index) {
		String activeTag = currentFragmentTag;
		String newTag = currentFragmentTag;
		String fragTitle = getResources().getString(R.string.title_dashboard);

		if (index == 0) {
			newTag = "dashboardFragment";
			fragTitle = getResources().getString(R.string.title_dashboard);
			setLoading(true);
		} else if (index == 1) {
			newTag = "ordersFragment";
			fragTitle = getResources().getString(R.string.title_orders);
			setLoading(true);
		} else if (index == 2) {
			newTag = "customersFragment";
			fragTitle = getResources().getString(R.string.title_customers);
			setLoading(true);
		} else if (index == 3 || index == 5) {
			newTag = "productsFragment";
			fragTitle = getResources().getString(R.string.title_products);
		} else if (index == 4) {
			newTag = "abandonedCartFragment";
			fragTitle = getResources().getString(R.string.title_abandoned_carts);
			setLoading(true);
		}

		currentFragmentTag = newTag;

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		if (activeTag != null && !activeTag.equals(newTag)) {
			Fragment active = fragmentManager.findFragmentByTag(activeTag);

			if (active != null) {
				// Leaving one page for another clears any search text; showing the same page again
				// keeps it.
				searchDashboard("");
				ft.hide(active);
			}
		}

		// A new fragment reads its period from its arguments, so only a reused one needs
		// refreshDateFilter afterwards.
		boolean wasCreated = false;
		MenuFragment currentFrag = (MenuFragment) fragmentManager.findFragmentByTag(newTag);

		if (currentFrag == null) {
			MenuFragment newFrag = null;

			if (index == 0) {
				newFrag = new DashboardFragment();
			} else if (index == 1) {
				newFrag = new OrdersFragment();
			} else if (index == 2) {
				newFrag = new CustomersListFragment();
			} else if (index == 3 || index == 5) {
				newFrag = new ProductsFragment();
			} else if (index == 4) {
				newFrag = new AbandonedCartsFragment();
			}

			if (newFrag == null) {
				return;
			}

			Bundle args = new Bundle();
			putPeriod(args, currentDateFilter, dateFrom, dateTo);

			// Page 5 shows the ordered products only
			if (index == 5) {
				args.putBoolean("ordred_products", true);
			}

			newFrag.setArguments(args);

			ft.add(R.id.fragment_container, newFrag, newTag);
			wasCreated = true;
		} else {
			// A reused ProductsFragment is switched to ordered-only for index 5 and back to all
			// products for index 3.
			if (index == 3 || index == 5) {
				((ProductsFragment) currentFrag).setOrderedOnly(index == 5);
			}

			ft.show(currentFrag);
		}

		// Allowing state loss lets the switch happen even after the activity state is saved, at
		// the cost that such a switch may not survive a restore.
		ft.commitAllowingStateLoss();

		if (!wasCreated) {
			// refreshDateFilter finds the fragment by currentFragmentTag, which was set to the new
			// tag above.
			refreshDateFilter(currentDateFilter, dateFrom, dateTo);
		}

		setTitle(fragTitle);
		updateBottomBar(index);
	}

	/**
	 * Reuses the dialog already added under its tag, giving it the current range as the pending
	 * one. The chosen range comes back through onDateRangeSelected, since this activity is a
	 * DateRangeListener.
	 */
	final void selectCustomDateRange() {
		FragmentManager fm = getSupportFragmentManager();
		DateRangeDialog newFragment = (DateRangeDialog) fm.findFragmentByTag("DateRangeDialog");

		FragmentTransaction ft = fm.beginTransaction();
		if (newFragment == null) {
			newFragment = new DateRangeDialog();
			newFragment.setPendingRange(dateFrom, dateTo);
			ft.add(newFragment, "DateRangeDialog");
		} else {
			newFragment.setPendingRange(dateFrom, dateTo);
			ft.show(newFragment);
		}

		ft.commit();
	}

	@Override
	public void onDateRangeSelected(long dateStart, long dateEnd) {
		Log.d("testtest", "onFinishDateRangeDialog: " + dateStart + " - " + dateEnd);

		// A zero start or end (a cancelled dialog) changes nothing: the range, the saved filter
		// and the label stay.
		if (dateStart == 0 || dateEnd == 0) {
			return;
		}

		dateFrom = dateStart;
		dateTo = dateEnd;

		currentDateFilter = 11;
		// The filter index and both bounds are saved together, because onCreate needs all three to
		// rebuild the label for filter 11.
		preferences.putInt("date_filter", currentDateFilter);

		setDateRangeText(dateTextView, dateStart, dateEnd);

		preferences.putLong("date_filter_from", dateStart);
		preferences.putLong("date_filter_to", dateEnd);

		refreshDateFilter(11, dateStart, dateEnd);
	}

	/**
	 * Pushes the period to the fragment of the current page, if it exists. Filter 11 sends the
	 * bounds as date strings; any other value goes to setTitleResource as it is.
	 */
	void refreshDateFilter(int value, long dateStart, long dateEnd) {
		FragmentManager fm = getSupportFragmentManager();
		MenuFragment frag = (MenuFragment) fm.findFragmentByTag(currentFragmentTag);

		if (frag != null) {
			// The retained fragment reads its period from its arguments again when it is
			// re-created, so they follow the period chosen since.
			if (frag.getArguments() != null) {
				putPeriod(frag.getArguments(), value, dateStart, dateEnd);
			}
			if (value == 11) {
				// Formatted as MM/dd/yyyy in the default time zone, with ASCII digits.
				if (dateStart > 0 || dateEnd > 0) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

					Calendar calendar = new GregorianCalendar();

					calendar.setTimeInMillis(dateStart);
					String startDate = dateFormat.format(calendar.getTime());

					calendar.setTimeInMillis(dateEnd);
					String endDate = dateFormat.format(calendar.getTime());

					frag.setFilterValue(startDate, endDate);
				}
			} else {
				frag.setTitleResource(value);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Presses are handled in this order: close an open drawer, return from any other page to
		// the dashboard, exit on a second press within 2000 ms, otherwise show a hint.
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else if (!currentFragmentTag.equals("dashboardFragment")) {
			selectPage(0);
		} else if (lastBackPressTime + 2000L > System.currentTimeMillis()) {
			System.exit(0);
			finish();
			moveTaskToBack(true);
		} else {
			Toast exitMsg = Toast.makeText(context, getResources().getString(R.string.press_to_exit), Toast.LENGTH_SHORT);
			exitMsg.show();
			lastBackPressTime = System.currentTimeMillis();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.top_menu, menu);

		MenuItem item = menu.findItem(R.id.action_search);
		searchView = (SearchView) item.getActionView();

		setupSearchView();

		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after state restore makes the toolbar drawer icon match whether the drawer is
		// open.
		actionBarDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		actionBarDrawerToggle.onConfigurationChanged(newConfig);
	}

	private void setupSearchView() {
		// searchView is null when the search menu item has no action view; then no listeners or
		// colours are set.
		if (searchView != null) {
			searchView.setIconifiedByDefault(true);
			searchView.setOnCloseListener(new OnePaneSearchCloseListener(this));
			searchView.setOnSearchClickListener(new OnePaneSearchClickListener(this));
			searchView.setOnQueryTextListener(new OnePaneSearchQueryListener(this));

			AutoCompleteTextView searchEdit = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);

			searchEdit.setHintTextColor(ContextCompat.getColor(context, R.color.hint_color));
			searchEdit.setTextColor(ContextCompat.getColor(context, R.color.white));

			// Setting TextView's private cursor drawable field to 0 makes the cursor draw in the
			// text colour. Any reflection failure, such as a platform without this field, is
			// ignored and the default cursor stays.
			try {
				Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
				f.setAccessible(true);
				f.set(searchEdit, 0);
			} catch (Exception ignored) {
			}

		}
	}

	@Override
	public void selectPage(int pageIndex) {
		showFragment(pageIndex);

		int menuIndex = pageIndex;

		// Ordered products share the products menu item
		if (menuIndex == 5) {
			menuIndex = 3;
		}

		// pageIndex, after the 5-to-3 mapping, must be a valid position in the drawer menu.
		navigationView.getMenu().getItem(menuIndex).setChecked(true);
	}

	/**
	 * Unlike selectPage there is no 5-to-3 mapping here, so menuItem must be an index that is also
	 * a drawer menu position.
	 */
	private void showFragmentAndClose(int menuItem) {
		showFragment(menuItem);
		navigationView.getMenu().getItem(menuItem).setChecked(true);
		drawerLayout.closeDrawer(GravityCompat.START);
	}

	@Override
	public void initDrawerViews() {
		super.initDrawerViews();

		navigationView.setNavigationItemSelectedListener(new OnePaneDrawerItemListener(this));
	}

	private void showCustomerDetails(int customerId) {
		// The model carries only the id; the detail screen gets nothing else from here.
		CustomerModel customer = new CustomerModel(customerId);

		final Intent intent = new Intent(context, CustomerDetailsActivity.class);
		intent.putExtra("customer", customer);

		ActivityCompat.startActivity(activity, intent, null);

		// Zero animations make the detail screen appear with no transition.
		activity.overridePendingTransition(0, 0);
	}

	private void showOrderDetails(int orderId) {
		OrderModel order = new OrderModel(orderId);

		final Intent intent = new Intent(context, OrderDetailsActivity.class);
		intent.putExtra("order", order);

		ActivityCompat.startActivity(activity, intent, null);

		activity.overridePendingTransition(0, 0);
	}

	@Override
	public void refreshData() {
		// A new AdsManager is built on each call, bound to this screen's context and activity.
		AdsManager adsMgr = new AdsManager(context, activity);

		adsMgr.refreshAds();
	}
}
