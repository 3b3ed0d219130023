/*
 * Shows a paged list of a store's products, either all products or only ordered products filtered
 * by date range and order status and grouped by product or by order. Every full reload goes
 * through onRefreshClick, which cancels pending requests, resets the paging counters, empties the
 * list and calls loadNextPage. loadNextPage builds the request from the mode, dates, search text
 * and sort, then starts a ProductListLoadTask; handleProducts appends parsed products to the list
 * the adapter was built on. The package's listener classes reach into this fragment's
 * package-private fields: the scroll listener reads and writes the paging counters and calls
 * loadNextPage, and the menu, switch and swipe listeners call back into the group-by, ordered-mode
 * and refresh paths. The sort order is kept in preferences per fragment tag, and the group-by
 * choice per store connection id.
 */
package com.ixvizo.newdesignassistant.products;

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
import android.support.v7.widget.SwitchCompat;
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
import com.ixvizo.newdesignassistant.ParentActivity;
import com.ixvizo.newdesignassistant.PermissionManager;
import com.ixvizo.newdesignassistant.TwoPaneActivity;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.connection.StatusFilterDialog;
import com.ixvizo.newdesignassistant.database.StoreDao;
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

public class ProductsFragment extends MenuFragment {
	/**
	 * Count the server reports in products_count; the scroll listener stops asking for pages once
	 * the adapter holds this many items.
	 */
	public int productsTotal;
	/**
	 * true selects ordered mode: date and status filters, the group-by option, and a separate
	 * saved sort under the tag with _ordered appended.
	 */
	private boolean showOrdered = false;
	/**
	 * Sent as val together with the id, SKU and name search fields; null or empty means no search.
	 * Cleared when the fragment is hidden.
	 */
	String searchQuery;
	LinearLayoutManager layoutManager;
	ProductListAdapter productsAdapter;
	SwipeRefreshLayout swipeRefreshLayout;
	View rootView;
	SortOption sortOrder;
	/**
	 * Last page requested. It is 0 after a reset, which lets loadNextPage start a request even
	 * while an older task is still running.
	 */
	int pageNumber;
	/**
	 * In ordered mode this adds group_by_product_id=1 to the request. onActivityCreated restores
	 * it per store from preferences.
	 */
	boolean groupByProduct = true;
	/**
	 * At most one page task is started at a time: loadNextPage skips a request while this task has
	 * not finished, except on page zero.
	 */
	ProductListLoadTask loadTask;
	/**
	 * Scroll snapshot from the layout manager, written by ProductsScrollListener on each downward
	 * scroll.
	 */
	int firstVisibleItem;
	int visibleItemCount;
	int totalItemCount;
	ArrayList<ProductModel> products = new ArrayList<ProductModel>();
	/**
	 * Item count seen when the last page arrived. It is reset to 0 on refresh, so the first growth
	 * of the list clears the loading flag again.
	 */
	int previousTotal = 0;
	/**
	 * Starts true, so the scroll listener waits for the first page to arrive before it asks for
	 * more.
	 */
	boolean loading = true;
	/**
	 * Number of items before the end of the list at which the next page is requested.
	 */
	int visibleThreshold = 5;
	/**
	 * Connection id of the store whose products are loaded, or -1 without a connection.
	 * onHiddenChanged compares it to spot a store switch.
	 */
	int storeId = -1;
	/**
	 * Explicit range bounds, formatted MM/dd/yyyy when read from the arguments. They are sent only
	 * when dateFilter is 11.
	 */
	String dateFromFilter;
	String dateToFilter;
	/**
	 * 11 marks an explicit from/to range held in dateFromFilter/dateToFilter. Any other value is
	 * an index passed to CommonSettings.getDateRangeByIndex.
	 */
	int dateFilter = 0;
	/**
	 * Created in onCreateOptionsMenu. onOrderedSwitchChanged reads its state, so it has to exist
	 * before that call.
	 */
	SwitchCompat orderedSwitch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (MainApp.getInstance().getCurrentConnection() != null) {
			storeId = MainApp.getInstance().getCurrentConnection().id;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.products_list_fragment, container, false);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		state.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(state);
		state.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		// Read the filter settings from the arguments
		Bundle args = getArguments();
		if (args != null) {
			// get filter
			dateFilter = args.getInt("date_filter", 0);
			if ((dateFilter == 11)) {
				// A stored millisecond value becomes an MM/dd/yyyy string. A missing or zero value
				// leaves that bound null.
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
				Calendar calendar = new GregorianCalendar();
				long date = args.getLong("date_filter_from", 0);
				if (date > 0) {
					calendar.setTimeInMillis(date);
					dateFromFilter = sdf.format(calendar.getTime());
				}
				date = args.getLong("date_filter_to", 0);
				if (date > 0) {
					calendar.setTimeInMillis(date);
					dateToFilter = sdf.format(calendar.getTime());
				}
			}
			// This key has to match the key the caller writes into the arguments.
			showOrdered = args.getBoolean("ordred_products", false);
		}
		// sortOrder has to be set before loadNextPage runs, because the request reads its key and
		// direction.
		if (sortOrder == null) {
			loadSortFields();
		}
		if (MainApp.getInstance().getCurrentConnection() != null) {
			PreferenceController preferenceController = new PreferenceController(context);
			// The group-by choice is saved per store connection id, so each store keeps its own
			// choice.
			groupByProduct = preferenceController.getBoolean(
					"group_by_products_" + MainApp.getInstance().getCurrentConnection().id);
		}
		// update menu state
		refreshMenuState();
		// load swipeRefreshLayout
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeResources(R.color.color_primary);
		swipeRefreshLayout.setDistanceToTriggerSync(250);
		swipeRefreshLayout.setOnRefreshListener(new ProductsRefreshListener(this));

		final RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.main_view);
		emptyText = (TextView) rootView.findViewById(android.R.id.empty);
		listView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
		listView.setHasFixedSize(false);
		layoutManager = new LinearLayoutManager(context);
		listView.setLayoutManager(layoutManager);
		// The adapter gets this fragment's own products list. Status is hidden in ordered mode.
		productsAdapter = new ProductListAdapter(context, activity, rootView, products, false);
		productsAdapter.setHideStatus(showOrdered);
		listView.setAdapter(productsAdapter);
		listView.addOnScrollListener(new ProductsScrollListener(this));
		// First page. pageNumber is 0 here, so the request starts without regard to loadTask.
		loadNextPage();
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (optionsMenu != null) {
			if (MainApp.getInstance().isTwoPane()) {
				MenuItem item = optionsMenu.findItem(R.id.group_by_product);
				if (item != null) {
					item.setOnMenuItemClickListener(new GroupByProductListener(this));
				}
				item = optionsMenu.findItem(R.id.group_by_order);
				if (item != null) {
					item.setOnMenuItemClickListener(new GroupByOrderListener(this));
				}
			}
			if (isFragmentActive()) {
				updateStatusFilterState();
			}
			MenuItem item = optionsMenu.findItem(R.id.action_ordered_products);
			if(item != null) {
				item.setVisible(true);
				// The switch is set to showOrdered before its listener is attached, so restoring
				// the state does not trigger a reload.
				View view = View.inflate(context, R.layout.switch_button, null);
				orderedSwitch = (SwitchCompat) view.findViewById(R.id.switchForActionBar);
				item.setActionView(orderedSwitch);
				orderedSwitch.setChecked(showOrdered);
				orderedSwitch.setOnCheckedChangeListener(new OrderedSwitchListener(this));
			}
			item = optionsMenu.findItem(R.id.action_sorting);
			if (item != null) {
				item.setVisible(true);
			}
			// refreshMenuState only touches menu items when optionsMenu is set, so it runs again
			// now that the items exist.
			refreshMenuState();
			item = optionsMenu.findItem(R.id.action_search);
			if (item != null) {
				item.setVisible(true);
				SearchView searchView = (SearchView) item.getActionView();
				if (searchView != null) {
					AutoCompleteTextView textView = (AutoCompleteTextView) searchView
							.findViewById(R.id.search_src_text);
					if (textView != null) {
						textView.setHint(getResources().getString(R.string.hnt_product_search_value));
						textView.setTextSize(15);
					}
				}
			}

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.group_by_product:
				groupByProduct = true;
				onGroupByChanged();
				return true;
			case R.id.group_by_order:
				groupByProduct = false;
				onGroupByChanged();
				return true;
			case R.id.action_sorting:
				onSortClick();
				return true;
			case R.id.action_refresh:
				onRefreshClick();
				return true;
			case R.id.action_ordered_products:
				// handled by the switch in the action view
				return true;
			case R.id.action_filter:
				onFilterClick();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void setEmptyVisible(boolean visible) {
		super.setEmptyVisible(visible);
		if (visible && MainApp.getInstance().isTwoPane()) {
			// hide details
			((TwoPaneActivity) activity).hideDetail("productsFragment");
		}
	}

	@Override
	public void setTitleResource(int dateIndex) {
		// The index becomes dateFilter, and any explicit range is cleared. Only
		// ordered mode uses dates, so the list reloads only there.
		if (dateFilter != dateIndex) {
			dateFilter = dateIndex;
			Logger.log("Order - Refreshed: " + dateIndex);
			dateFromFilter = null;
			dateToFilter = null;
			if (showOrdered) {
				onRefreshClick();
			}
		}
	}

	@Override
	public void setFilterValue(String dateFrom, String dateTo) {
		if (!dateFrom.equals(dateFromFilter) || !dateTo.equals(dateToFilter)) {
			Logger.log("Order - Refreshed: " + dateFrom + " - " + dateTo);
			dateFilter = 11;
			dateFromFilter = dateFrom;
			dateToFilter = dateTo;
			if (showOrdered) {
				onRefreshClick();
			}
		}
	}

	@Override
	public void reloadData() {
		if (productsAdapter != null && productsAdapter.getItemCount() > 0) {
			productsAdapter.openSelected();
		}
	}

	@Override
	public void setSearchText(String text) {
		String previous = searchQuery;
		searchQuery = text;
		reloadIfSearchCleared(previous, text);
	}

	@Override
	public void reset() {
		if (searchQuery != null && searchQuery.length() > 0) {
			onRefreshClick();
		}
	}

	/**
	 * The filter icon shows as active while CommonSettings holds a non-empty status query;
	 * loadNextPage sends that same value as statuses.
	 */
	public void updateStatusFilterState() {
		super.updateFilterIcon(!CommonSettings.getInstance().getSearchQuery().isEmpty());
	}

	/**
	 * Without permission 5004 it only requests that permission, leaving the choice unsaved and the
	 * list unchanged. Otherwise it saves groupByProduct for this store, updates the menu checks
	 * and reloads. Without a connection it does nothing.
	 */
	public void onGroupByChanged() {
		if (MainApp.getInstance().getCurrentConnection() != null) {
			PermissionManager permissionManager = PermissionManager.getInstance();
			if (!permissionManager.hasPermission(5004)) {
				permissionManager.requestPermission(activity, context, 5004);
			} else {
				PreferenceController preferenceController = new PreferenceController(context);
				preferenceController.putBoolean("group_by_products_" + MainApp.getInstance().getCurrentConnection().id,
							groupByProduct);
				refreshMenuState();
				onRefreshClick();
			}
		}
	}

	/**
	 * Reads the mode from the switch, then refreshes the menu and sort before reloading. Without a
	 * connection the switch change is ignored.
	 */
	public void onOrderedSwitchChanged() {

		if (MainApp.getInstance().getCurrentConnection() != null) {
			showOrdered = orderedSwitch.isChecked();
			refreshMenuState();
			onRefreshClick();
		}
	}

	/**
	 * Brings the adapter, saved sort, label and menu in line with showOrdered and groupByProduct.
	 * The group-by and filter items are visible only in ordered mode. setLoading on the parent
	 * activity runs only once a menu exists.
	 */
	public void refreshMenuState() {
		if (productsAdapter != null) {
			productsAdapter.setHideStatus(showOrdered);
		}
		loadSortFields();

		updateProductsTypeLabel();

		if (optionsMenu != null) {
			MenuItem item = optionsMenu.findItem(R.id.action_ordered_products);
			if (item != null) {
				if (showOrdered) {
					item.setTitle("Show all products");
				} else {
					item.setTitle("Show ordered products");
				}
			}
			item = optionsMenu.findItem(R.id.action_group_by_product);
			if (item != null) {
				item.setVisible(showOrdered);
				MenuItem groupByProductItem = optionsMenu.findItem(R.id.group_by_product);
				MenuItem groupByOrderItem = optionsMenu.findItem(R.id.group_by_order);
				// The two group-by items are set as a pair, so exactly one of them is checked.
				if (groupByProduct) {
					groupByOrderItem.setChecked(false);
					groupByProductItem.setChecked(true);
				} else {
					groupByProductItem.setChecked(false);
					groupByOrderItem.setChecked(true);
				}
			}
			item = optionsMenu.findItem(R.id.action_filter);
			if (item != null) {
				item.setVisible(showOrdered);
			}
			((ParentActivity) activity).setLoading(showOrdered);
		}
	}

	@Override
	public void onFilterClick() {
		if (MainApp.getInstance().getCurrentConnection() == null) {
			ErrorNotifier errorNotifier = new ErrorNotifier(context, activity);
			if (isFragmentActive()) {
				errorNotifier.showError(1555561);
			}
		} else {
			FragmentManager fm = getFragmentManager();
			Fragment showDialog = fm.findFragmentByTag("OrdersStatusesDialog");

			FragmentTransaction ft = fm.beginTransaction();

			if (showDialog == null) {
				StatusFilterDialog dialog = new StatusFilterDialog();
				dialog.config = MainApp.getInstance().getCurrentConnection();
				dialog.setTargetFragment(this, 123);
				dialog.targetFragmentMode = true;
				ft.add(dialog, "OrdersStatusesDialog");
			} else {
				ft.show(showDialog);
			}
			ft.commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 123) {
			String statuses = "";
			if (data.getExtras().containsKey("ordersStatuses")) {
				statuses = data.getStringExtra("ordersStatuses");
			}
			if (statuses.equals("-1")) {
				statuses = "";
			}
			// A changed status filter sets the reload flag, which makes onHiddenChanged reload when
			// this screen is shown again.
			if (!MainApp.getInstance().getCurrentConnection().orderStatuses.equals(statuses)) {
				MainApp.getInstance().setReloadPending(true);
			}
			MainApp.getInstance().getCurrentConnection().orderStatuses = statuses;

			ContentValues values = new ContentValues();
			values.put("order_statuses", statuses);
			StoreDao dao = new StoreDao(context);
			dao.updateValues(values, MainApp.getInstance().getCurrentConnection().id);
			updateStatusFilterState();
			onRefreshClick();
		}
	}

	/**
	 * Changes the mode from outside. It does nothing when the mode is unchanged. onRefreshClick
	 * loads the sort for the new mode itself, so reloading before refreshMenuState is fine.
	 */
	public void setOrderedOnly(boolean orderedOnly) {
		if (showOrdered != orderedOnly) {
			showOrdered = (orderedOnly);
			onRefreshClick();
			refreshMenuState();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Logger.log("onHiddenChanged: " + hidden);
		if (hidden) {
			searchQuery = null;
		} else {
			if (MainApp.getInstance().getCurrentConnection() != null) {
				refreshMenuState();
				// Reloads when showing the screen only if the reload flag is set or the current
				// store differs from the one loaded. Otherwise the existing pages are kept.
				if (MainApp.getInstance().getReloadPending() || (storeId != MainApp.getInstance().getCurrentConnection().id)) {
					MainApp.getInstance().setReloadPending(false);
					if (storeId != MainApp.getInstance().getCurrentConnection().id) {
						storeId = MainApp.getInstance().getCurrentConnection().id;
					}
					onRefreshClick();
				}
			}
		}
	}

	/**
	 * The sort is stored per fragment tag, with _ordered appended in ordered mode, so the two
	 * modes keep separate sorts. A missing entry defaults to the id key and is saved at once.
	 * Without a connection sortOrder stays as it was.
	 */
	public void loadSortFields() {
		if (MainApp.getInstance().getCurrentConnection() != null) {
			String tag = getTag();
			if (showOrdered) {
				tag = getTag() + "_ordered";
			}
			PreferenceController preferenceController = new PreferenceController(context);
			sortOrder = preferenceController.loadSorting(tag);
			if (sortOrder == null) {
				sortOrder = new SortOption(getResources().getString(R.string.str_product_id), "id");
				preferenceController.saveSorting(tag, sortOrder);
			}
		}
	}

	@Override
	public void onSortClick() {
		if (MainApp.getInstance().getCurrentConnection() != null) {
			PermissionManager permissionManager = PermissionManager.getInstance();
			if (!permissionManager.hasPermission(5005)) {
				permissionManager.requestPermission(activity, context, 5005);
			} else {
				if (sortOrder == null) {
					loadSortFields();
				}
				String tag = getTag();
				if (showOrdered) {
					tag = getTag() + "_ordered";
				}
				Resources resources = getResources();
				ArrayList<SortOption> items = new ArrayList<SortOption>();
				items.add(new SortOption(resources.getString(R.string.str_product_id), "id"));
				items.add(new SortOption(resources.getString(R.string.str_product_name), "name"));
				items.add(new SortOption(resources.getString(R.string.product_quantity), "qty"));
				if (showOrdered) {
					items.add(new SortOption(resources.getString(R.string.total_ordered), "total"));
				} else {
					items.add(new SortOption(resources.getString(R.string.product_price), "price"));
					items.add(new SortOption(resources.getString(R.string.product_status), "status"));
				}
				filterDialog = createSortDialog(items, this, tag);
				filterDialog.show();
			}
		}
	}

	@Override
	public void applySortOption(SortOption option) {
		if (filterDialog != null) {
			filterDialog.dismiss();
		}
		if (option == null || (sortOrder.getKey().equals(option.getKey())
								   && (sortOrder.isAscending() == option.isAscending()))) {
			return;
		}
		sortOrder.setAscending(option.isAscending());
		sortOrder.setKey(option.getKey());
		sortOrder.setTitle(option.getTitle());
		// Saved first: onRefreshClick reads the sort order back from the preferences.
		new PreferenceController(context).saveSorting(showOrdered ? getTag() + "_ordered" : getTag(), sortOrder);
		onRefreshClick();
	}

	/**
	 * Загрузка списка продуктов
	 */
	@Override
	public void onRefreshClick() {
		setLoading(false);
		com.koushikdutta.ion.Ion.getDefault(context)
				.configure()
				.getResponseCache()
				.clear();
		com.koushikdutta.ion.Ion.getDefault(context).cancelAll();
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		pageNumber = 0;
		loading = true;
		previousTotal = 0;
		resetList();
		if (MainApp.getInstance().getCurrentConnection() == null) {
			ErrorNotifier errorNotifier = new ErrorNotifier(context, activity);
			if (isFragmentVisible()) {
				errorNotifier.showError(1555561);
			}
			// pageNumber was just set to 0, so the empty view is shown whenever there is no
			// connection.
			if (pageNumber == 0) {
				setEmptyVisible(true);
			}
		} else {
			if (storeId != MainApp.getInstance().getCurrentConnection().id) {
				storeId = MainApp.getInstance().getCurrentConnection().id;
			}
			loadSortFields();
			loadNextPage();
		}
	}

	public void resetList() {
		setProductsCountText("0");
		if (productsAdapter != null) {
			productsAdapter.clear();
		}
	}

	/**
	 * Builds one page request of 25 items. Ordered mode calls search_products_ordered with date
	 * bounds, statuses and the group flag; the other mode calls search_products.
	 */
	public void loadNextPage() {
		if (MainApp.getInstance().getCurrentConnection() == null) {
			if (pageNumber == 0) {
				setEmptyVisible(true);
			}
		} else {
			RequestParams params = new RequestParams();
			if (showOrdered) {
				params.setParam("call_function", "search_products_ordered");
				String currentDateFrom = "";
				String currentDateTo = "";
				// Range 11 sends the explicit bounds. Any other index asks CommonSettings for a
				// range, and a null range sends empty bounds.
				if (dateFilter == 11) {
					if (dateFromFilter != null || dateToFilter != null) {
						currentDateFrom = dateFromFilter;
						currentDateTo = dateToFilter;
					}
				} else {
					HashMap<String, String> dateRange = CommonSettings.getInstance().getDateRangeByIndex(dateFilter,
											null);
					if (dateRange != null) {
						currentDateFrom = dateRange.get("date_from");
						currentDateTo = dateRange.get("date_to");
					}
				}
				params.setParam("products_from", currentDateFrom);
				params.setParam("products_to", currentDateTo);
				String statuses = CommonSettings.getInstance().getSearchQuery();
				if (!statuses.isEmpty()) {
					params.setParam("statuses", statuses);
				}
				if (groupByProduct) {
					params.setParam("group_by_product_id", "1");
				}
			} else {
				params.setParam("call_function", "search_products");
			}
			String itemsPerPage = 25 + "";
			params.setParam("show", itemsPerPage);
			// If a query is set, search by id, SKU and name
			if (searchQuery != null && searchQuery.length() > 0) {
				params.setParam("val", searchQuery);
				params.setParam("params", "pr_id|pr_sku|pr_name");
			}
			// Thumbnails are left out unless the store's showProductThumb is 1.
			if (MainApp.getInstance().getCurrentConnection().showProductThumb != 1) {
				params.setParam("without_thumbnails", "1");
			}
			params.setParam("sort_by", sortOrder.getKey());
			if (sortOrder.isAscending()) {
				params.setParam("order_by", "asc");
			} else {
				params.setParam("order_by", "desc");
			}
			// Load only if loadTask is free or no page has been requested yet
			if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED || pageNumber <= 0) {
				// Example: after a refresh pageNumber goes from 0 to 1 and page=1 is sent. A later
				// scroll-triggered call sends page=2 only after that task is FINISHED.
				pageNumber++;
				params.setParam("page", String.valueOf(pageNumber));
				loadTask = new ProductListLoadTask(this);
				loadTask.execute(params);
			}
		}
	}

	void onResponse(JSONObject response) {
		handleProducts(response);
	}

	/**
	 * Reads products_count, where a blank or missing value counts as 0, and reads the products
	 * array. A JSONException keeps what was read before it. Each product is parsed by Gson into
	 * ProductModel and appended to the shared list.
	 */
	private void handleProducts(JSONObject response) {
		JSONArray jsonObjects = null;
		String countStr = "0";
		try {
			if (response.has("products_count") &&
						!response.getString("products_count")
								.trim()
								.equals("")) {
				countStr = response.getString("products_count");
			} else {
				countStr = "0";
			}
			if (response.has("products")) {
				jsonObjects = response.getJSONArray("products");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// productsTotal caps paging in the scroll listener, while the raw count string is what
		// gets displayed.
		productsTotal = AppUtils.parseInt(countStr);
		setProductsCountText(countStr);
		String data = "";
		if (jsonObjects != null && jsonObjects.length() > 0) {
			setEmptyVisible(false);
			Gson gson = new Gson();
			for (int i = 0; i < jsonObjects.length(); i++) {
				try {
					data = jsonObjects.getJSONObject(i).toString();
					ProductModel model = gson.fromJson(data, ProductModel.class);
					products.add(model);
					productsAdapter.addProducts(this.products);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// In two-pane mode the selected product is reopened after each page that has items.
			if (MainApp.getInstance().isTwoPane()) {
				productsAdapter.openSelected();
			}
		} else if (pageNumber == 1) {
			setEmptyVisible(true);
		}
	}

	/**
	 * The label lives in the activity's layout and is looked up through the activity. It is
	 * skipped before the view exists.
	 */
	private void updateProductsTypeLabel() {
		if (activity == null || rootView == null) return;
		
		TextView tvProductsType = (TextView) activity.findViewById(R.id.tvProductsType);
		if (tvProductsType != null) {
			if (showOrdered) {
				tvProductsType.setText(getResources().getString(R.string.ordered_products));
			} else {
				tvProductsType.setText(getResources().getString(R.string.all_products));
			}
		}
	}

	/**
	 * The count view is in the activity's layout. Nothing happens before onCreateView or without
	 * an activity.
	 */
	private void setProductsCountText(String text) {
		if (activity == null || rootView == null) return;
		
		TextView tvProductsCount = (TextView) activity.findViewById(R.id.tvProductsCount);
		if (tvProductsCount != null) {
			tvProductsCount.setText(text);
		}
	}
}
