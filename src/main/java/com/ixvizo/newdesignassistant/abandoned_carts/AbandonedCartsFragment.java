/*
 * Shows a paged list of abandoned carts for the current store connection, fetched 25 at a time
 * through the "get_abandoned_carts_list" call with a date range, an optional search text and a
 * sort key and direction. onActivityCreated reads the date filter from the arguments, builds the
 * swipe-refresh view, list and adapter, resets paging and asks for page 1. CartsScrollListener
 * calls fetchCarts for later pages, and CartsLoadTask hands each JSON response to parseResponse,
 * which appends carts and fills in the count and total summary. Filter, sort, status and store
 * changes all go through onRefreshClick, which cancels the running task, resets paging, clears the
 * list and fetches again. The paging fields page, loading, loadedCount and totalCarts are read and
 * written by the scroll listener and the load task as well, so they are reset together in
 * restartPaging.
 */
package com.ixvizo.newdesignassistant.abandoned_carts;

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
import com.ixvizo.newdesignassistant.MainApp;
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
import com.daimajia.swipe.util.Attributes;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbandonedCartsFragment extends MenuFragment {


	/**
	 * storeId stays -1 until a connection is seen; comparing it with the current connection id is
	 * how a store switch is detected in onHiddenChanged and onRefreshClick.
	 */
	int startLocation, storeId=-1;

	/**
	 * Stored in preferences under the fragment tag and changed in place by applySortOption;
	 * fetchCarts reads its key and direction, so it must be set before any fetch made with a
	 * connection.
	 */
	SortOption sortOption;

	/**
	 * The request in flight; fetchCarts starts a new one only when this is null, finished, or
	 * paging was reset to page 0.
	 */
	CartsLoadTask loadTask;

	View rootView;
 	SwipeRefreshLayout swipeRefresh;
	LinearLayoutManager layoutManager;

    /**
     * 0 is the default, 11 means a custom range held in dateFrom and dateTo, and other values are
     * preset indexes that CommonSettings turns into dates.
     */
    int filterType = 0;
    /**
     * Held as MM/dd/yyyy text when taken from the arguments; null means no bound was given.
     */
    String dateFrom, dateTo;
    String searchQuery;

    /**
     * The same list is given to the adapter and is also changed by CartsLoadTask, which appends a
     * null entry while a later page loads.
     */
    ArrayList<AbandonedCartModel> carts;

	CartListAdapter adapter;
	/**
	 * totalCarts is the server's cart count; loadedCount is the item count recorded when the last
	 * requested page arrived; the other three are written by the scroll listener on each downward
	 * scroll.
	 */
	int totalCarts, loadedCount = 0, firstVisibleItem, totalItemCount, visibleItemCount;
    /**
     * True while a page is expected; the scroll listener clears it once the item count grows past
     * loadedCount, and sets it again when it asks for the next page.
     */
    boolean loading = true;
    int visibleThreshold = 5;
	/**
	 * Last page requested. 0 means nothing has been asked since the reset; fetchCarts adds one
	 * before sending, so the first request is page 1.
	 */
	int page = 0;

	/*
	===========================================================================
	LIFECYCLE
	===========================================================================
	*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained instance keeps fields such as sortOption across configuration changes;
        // onActivityCreated builds a new list and adapter and reloads from page 1.
        setRetainInstance(true);
        setHasOptionsMenu(true);

		// Without a connection, storeId keeps -1, so the first connection seen later counts as a
		// store change.
		if (MainApp.getInstance().getCurrentConnection() != null) {
			storeId = MainApp.getInstance().getCurrentConnection().id;
		}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The orders list layout is reused; it must contain swipeRefreshLayout, main_view and
        // android.R.id.empty.
        rootView = inflater.inflate(R.layout.orders_list_fragment, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
		if (args != null) {
            startLocation = args.getInt("arg_drawing_start_location", 0);

            // Missing arguments leave filterType at 0.
            filterType = args.getInt("date_filter", 0);

            long _from, _to;
            // Millisecond values from the arguments are formatted in the device's time zone into
            // the MM/dd/yyyy text sent to the server.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            Calendar cal = new GregorianCalendar();

            // 11: custom date range
            if (filterType == 11) {
                _from = args.getLong("date_filter_from", 0);
                // A missing or zero value leaves that bound unchanged, which is null on first
                // creation.
                if (_from > 0) {
                    cal.setTimeInMillis(_from);
                    dateFrom = sdf.format(cal.getTime());
                }

                _to = args.getLong("date_filter_to", 0);
                if (_to > 0) {
                    cal.setTimeInMillis(_to);
                    dateTo = sdf.format(cal.getTime());
                }
            }
		}

        // Loaded only once per retained instance; a refresh reloads it anyway.
        if (sortOption == null)
            loadSortOption();

		swipeRefresh = ((SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout));
		swipeRefresh.setColorSchemeResources(R.color.color_primary);
		swipeRefresh.setDistanceToTriggerSync(250);
		swipeRefresh.setOnRefreshListener(new CartsRefreshListener(this));

		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.main_view);
		emptyText = (TextView) rootView.findViewById(android.R.id.empty);

		recyclerView.setHasFixedSize(false);

		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
		// Kept in a field because CartsScrollListener reads item positions from it.
		layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(new CartsScrollListener(this));

		// The list is new on every view creation, so results from before re-creation are not
		// carried over.
		carts = new ArrayList<>();

		adapter = new CartListAdapter(context, activity, rootView, carts);
		recyclerView.setAdapter(adapter);
		// In the swipe library's Single mode only one list row can be swiped open at a time.
		adapter.setMode(Attributes.Mode.Single);
		// Clearing the reload flag here means only a later status change or store switch forces a
		// reload in onHiddenChanged.
		MainApp.getInstance().setReloadPending(false);
		// The retained instance keeps its paging across re-creation, but the list above is new.
		restartPaging();
		fetchCarts();
	}

	/**
	 * cancel(false) lets a running request finish in the background, but AsyncTask then skips
	 * onPostExecute, so a stale page is never appended. With page at 0, the next fetchCarts always
	 * starts a new task and asks for page 1.
	 */
	private void restartPaging() {
		if (loadTask != null) {
            loadTask.cancel(false);
        }
		page = 0;
		loading = true;
		loadedCount = 0;
	}

    /*
    ===========================================================================
    SEARCH AND FILTER
    ===========================================================================
    */

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (optionsMenu != null) {
            // The filter and ordered-products actions are hidden; sorting and search are shown for
            // this list.
            final MenuItem itmFilter = optionsMenu.findItem(R.id.action_filter);
            if (itmFilter != null)
                itmFilter.setVisible(false);

            MenuItem itmProducts = optionsMenu.findItem(R.id.action_ordered_products);
            if (itmProducts != null)
                itmProducts.setVisible(false);

            MenuItem itmSort = optionsMenu.findItem(R.id.action_sorting);
            if (itmSort != null)
                itmSort.setVisible(true);

            MenuItem menuSearch = optionsMenu.findItem(R.id.action_search);
            if (menuSearch != null) {
                menuSearch.setVisible(true);
                SearchView v = (SearchView) menuSearch.getActionView();
				if (v != null) {
					final AutoCompleteTextView searchTextView = (AutoCompleteTextView) v.findViewById(R.id.search_src_text);
					if (searchTextView != null) {
                        searchTextView.setHint(getResources().getString(R.string.hnt_abandoned_cart_search_value));
                        // Plain setTextSize takes scaled pixels, so this is 15sp.
                        searchTextView.setTextSize(15);
					}
				}
            }
        }
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Filter, sorting and refresh items count as handled; any other id is passed to the base
        // class.
        boolean stateRes = true;
		switch (item.getItemId()) {
			case R.id.action_filter:
				openFilterDialog();
				break;
            case R.id.action_sorting:
                onSortClick();
                break;
			case R.id.action_refresh:
				 onRefreshClick();
				break;
			default:
				stateRes = super.onOptionsItemSelected(item);
				break;
		}
        return stateRes;
	}

	@Override
    public void setEmptyVisible(boolean isVisible) {
        super.setEmptyVisible(isVisible);
        // In two-pane mode an empty list also closes the cart detail pane, so no old detail stays
        // next to an empty list.
        if (isVisible && MainApp.getInstance().isTwoPane()) {
            ((TwoPaneActivity) activity).hideDetail("abandonedCartFragment");
        }
    }

    private void openFilterDialog() {
        if (MainApp.getInstance().getCurrentConnection() == null) {
            final ErrorNotifier notifier = new ErrorNotifier(context, activity);
            if (isFragmentActive()) {
                notifier.showError(1555561);
            }
        } else {
            FragmentManager fm = getFragmentManager();

            // An existing dialog found under the same tag is shown again rather than added twice.
            Fragment fragment = fm.findFragmentByTag("OrdersStatusesDialog");
            FragmentTransaction ft = fm.beginTransaction();
            if (fragment == null) {
                StatusFilterDialog statusFilter = new StatusFilterDialog();
                statusFilter.config = MainApp.getInstance().getCurrentConnection();
                // Request code 123 sends the chosen statuses back to onActivityResult in this
                // fragment.
                statusFilter.setTargetFragment(this, 123);
                statusFilter.targetFragmentMode = true;
                ft.add(statusFilter, "OrdersStatusesDialog");
            } else {
                ft.show(fragment);
            }
            ft.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Chosen statuses are kept in the connection's orderStatuses field and persisted as
        // order_statuses; a missing extra counts as "". A changed value sets the reload flag.
        if (requestCode == 123) {
            String statuses = "";
            if (data.getExtras().containsKey("ordersStatuses")) {
                statuses = data.getStringExtra("ordersStatuses");
            }
            if (!MainApp.getInstance().getCurrentConnection().orderStatuses.equals(statuses)) {
                MainApp.getInstance().setReloadPending(true);
            }
            MainApp.getInstance().getCurrentConnection().orderStatuses = statuses;
            ContentValues cv = new ContentValues();
            cv.put("order_statuses", statuses);

            // Saves the new statuses to the stored row of the current connection's id.
            new StoreDao(context).updateValues(cv, MainApp.getInstance().getCurrentConnection().id);

            // The filter icon follows the search query in CommonSettings; the list then reloads
            // from page 1.
            updateFilterState();
            onRefreshClick();
        }
    }

	@Override
    public void setTitleResource(int filterId) {
        // Only a different filter id acts: the custom dates are dropped so that the preset range
        // applies, and the list reloads. For example, going from 11 to a preset index clears both
        // dates.
        if (filterType != filterId) {
            filterType = filterId;
            Logger.log("Order - Refreshed: " + filterId);
            dateFrom = null;
            dateTo = null;
            onRefreshClick();
        }
    }

    @Override
    public void setFilterValue(String _fromDate, String _toDate) {
        // Any change in either date switches to the custom filter 11 and reloads; the same two
        // dates again do nothing.
        if (!_fromDate.equals(dateFrom) || !_toDate.equals(dateTo)) {
            Logger.log("Order - Refreshed: " + _fromDate + " - " + _toDate);
            filterType = 11;
            dateFrom = _fromDate;
            dateTo = _toDate;
            onRefreshClick();
        }
    }

    @Override
    public void onFilterClick() {
    }

    @Override
    public void reloadData() {
        // Only redraws the items already loaded; no request is made, and an empty adapter is left
        // alone.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.refresh();
        }
    }

    @Override
    public void setSearchText(String query) {
        // The query is sent with the next fetch.
        String previous = searchQuery;
        this.searchQuery = query;
        reloadIfSearchCleared(previous, query);
    }

    @Override
    public void reset() {
        // A reload happens only while a query is set; a null or empty query leaves the list as it
        // is.
        boolean hasSearch = (searchQuery != null && searchQuery.length() > 0);

        if (hasSearch) {
            onRefreshClick();
        }
    }

	/**
	 * Resets the summary to "0" and "0.00" and empties the adapter before a new first page.
	 */
	public void clearSummary() {
		updateSummary("0", "0.00");
        if (adapter != null) {
            adapter.clear();
        }
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Logger.log("onHiddenChanged: " + hidden);

		MainApp.getInstance().setCurrentConnection(null);
		// Hiding drops the search query. On showing, a reload runs when a connection exists and
		// either the reload flag is set or its id differs from storeId; the flag is cleared first.
		if (hidden) {
            searchQuery = null;
        } else {
            // CHECK CONFIG VALUES
            if (MainApp.getInstance().getCurrentConnection() != null && (MainApp.getInstance().getReloadPending() || storeId != MainApp.getInstance().getCurrentConnection().id)) {
                MainApp.getInstance().setReloadPending(false);
                if (storeId != MainApp.getInstance().getCurrentConnection().id) {
                    storeId = MainApp.getInstance().getCurrentConnection().id;
                }
                onRefreshClick();
            }
		}
	}

    public void updateFilterState() {
        // This local variable hides the field, so the icon reflects the query kept in
        // CommonSettings, not this fragment's query.
        String searchQuery = CommonSettings.getInstance().getSearchQuery();
        boolean hasSearch = (searchQuery != null && searchQuery.length() > 0);
        super.updateFilterIcon(hasSearch);
    }

	@Override
    public void onRefreshClick() {
    	// The loading view is hidden first; CartsLoadTask shows it again when page 1 starts.
    	setLoading(false);

		// Paging is reset before the fetch below so that it always starts a new task for page 1.
		restartPaging();

        clearSummary();

		if (MainApp.getInstance().getCurrentConnection() == null) {
        	 final ErrorNotifier notifier = new ErrorNotifier(context, activity);
             if (isFragmentVisible()) {
                 notifier.showError(1555561);
             }
			 // restartPaging has just set page to 0, so without a connection the empty view is
			 // shown.
			 if (page == 0) {
			     setEmptyVisible(true);
			 }
        } else {
            if (storeId != MainApp.getInstance().getCurrentConnection().id) {
                storeId = MainApp.getInstance().getCurrentConnection().id;
            }

			 // Sorting is read again from preferences before each fresh first page.
			 loadSortOption();
			 fetchCarts();
		}
	}

	/*
	===========================================================================
	SORT
	===========================================================================
	*/

	private void loadSortOption() {
		// With no stored sorting for this tag, sorting by cart id is created and saved, so later
		// loads find it.
		if (MainApp.getInstance().getCurrentConnection() != null) {
			PreferenceController controller = new PreferenceController(context);
			sortOption = controller.loadSorting(getTag());
			if (sortOption == null) {
				sortOption = new SortOption(getResources().getString(R.string.str_cart_id), "id");
				controller.saveSorting(getTag(), sortOption);
			}
		}
	}

	@Override
	public void onSortClick() {
		if (MainApp.getInstance().getCurrentConnection() != null) {
			PermissionManager pm = PermissionManager.getInstance();
			// Without this permission the permission request is made and no dialog opens.
			if (!pm.hasPermission(5005)) {
				pm.requestPermission(activity, context, 5005);
			} else {
				if (sortOption == null) {
					loadSortOption();
				}

				// The dialog is built once with four fixed keys (id, name, total, qty) and reused
				// on later clicks.
				if (filterDialog == null) {
					Resources res = getResources();
					ArrayList<SortOption> options = new ArrayList<>();
					options.add(new SortOption(res.getString(R.string.str_cart_id), "id"));
					options.add(new SortOption(res.getString(R.string.customer_name), "name"));
					options.add(new SortOption(res.getString(R.string.cart_total), "total"));
					options.add(new SortOption(res.getString(R.string.products_quantity), "qty"));

					filterDialog = createSortDialog(options, this);
				}

				filterDialog.show();
			}
		}
	}

	@Override
	public void applySortOption(SortOption selected) {
		if  (filterDialog != null) {
			filterDialog.dismiss();
		}

		if (selected != null) {
			// The values are copied into the existing sortOption rather than replacing it. Only a
			// change of key or direction reloads; the same key and direction just close the
			// dialog.
			if (!sortOption.getKey().equals(selected.getKey()) || sortOption.isAscending() != selected.isAscending()) {
				sortOption.setAscending(selected.isAscending());
				sortOption.setKey(selected.getKey());
				sortOption.setTitle(selected.getTitle());
				onRefreshClick();
			}
		}
	}

	/*
	===========================================================================
	FETCH CARTS
	===========================================================================
	*/

	public void fetchCarts() {
        if (MainApp.getInstance().getCurrentConnection() == null) {
            if (page == 0) {
                setEmptyVisible(true);
            }
        } else {
            RequestParams params = new RequestParams();
            params.setParam("call_function", "get_abandoned_carts_list");

			String _from = "", _to = "";

            if (filterType == 11) {
				// With both dates null the range is sent as two empty strings.
				if (dateFrom != null || dateTo != null) {
					_from = dateFrom;
					_to = dateTo;
				}
            } else {
				// Preset filters resolve through CommonSettings by index; a null map leaves both
				// dates as empty strings.
				HashMap<String, String> objDate = CommonSettings.getInstance().getDateRangeByIndex(filterType, null);
				// For example, a map holding date_from and date_to gives the carts_from and
				// carts_to values; a missing key gives null.
				if (objDate != null) {
					_from = objDate.get("date_from");
					_to = objDate.get("date_to");
				}
            }

            // Page size is fixed at 25 and must match the paging math in the scroll listener,
            // which compares loaded rows with the server count.
            params.setParam("show", String.valueOf(25));
            params.setParam("carts_from", _from);
            params.setParam("carts_to", _to);

            if (searchQuery != null && searchQuery.length() > 0) {
				params.setParam("search_carts", searchQuery);
			}

            params.setParam("sort_by", sortOption.getKey());
            if (sortOption.isAscending()) params.setParam("order_by", "asc");
            else params.setParam("order_by", "desc");

            // Calls made while a request is running are ignored, so repeated scroll events cannot
            // ask for the same page twice. For example, with page 2 in flight a further call
            // returns without touching page.
            if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED || page <= 0) {
				// page is raised before the task starts, because CartsLoadTask.onPreExecute reads
				// it to choose between the page-1 loader and the footer entry.
				page = page+1;
                params.setParam("page", String.valueOf(page));

                loadTask = new CartsLoadTask(this);
                loadTask.execute(params);
            }
        }
    }

    /**
     * Entry point used by CartsLoadTask on the main thread.
     */
    void processResponse(JSONObject response) {
        parseResponse(response);
    }

  	private void parseResponse(JSONObject response) {
  		JSONArray cartsArray = null;
  		String totalAmount = "0.00", total = "0";
    	try {
    		cartsArray = response.getJSONArray("abandoned_carts");
    		// A missing or blank count means 0. If "abandoned_carts" is absent, cartsArray stays
    		// null, nothing is added, and the summary shows defaults.
    		if (response.has("abandoned_carts_count") && !response.getString("abandoned_carts_count").trim().equals("")) {
    			total = response.getString("abandoned_carts_count");
    		} else {
				total = "0";
			}
			if(response.has("abandoned_carts_total") && !response.getString("abandoned_carts_total").trim().equals("")) {
    			totalAmount = response.getString("abandoned_carts_total");
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}

        // The server count is what tells the scroll listener when no pages remain.
        totalCarts = AppUtils.parseInt(total);
        updateSummary(total, totalAmount);

    	// Rows are appended to the existing list. An empty result shows the empty view only on
    	// page 1; an empty later page leaves the list as it was.
    	if (cartsArray != null && cartsArray.length() > 0) {
			setEmptyVisible(false);

			Gson gson = new Gson();
			for (int i = 0; i < cartsArray.length(); i++) {
				try {
					JSONObject element = cartsArray.getJSONObject(i);
					// Gson maps each JSON object onto AbandonedCartModel; an element that cannot
					// be read as an object is skipped and the rest are still added.
					AbandonedCartModel cart = gson.fromJson(element.toString(), AbandonedCartModel.class);
					carts.add(cart);

					adapter.setItems(carts);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// In two-pane mode the adapter is also refreshed after the whole page is added.
			if (MainApp.getInstance().isTwoPane()) {
				adapter.refresh();
			}
        } else if (page == 1) {
			setEmptyVisible(true);
		}
	}

    void updateSummary(String total, String sum) {
		// Nothing is written before the view exists or after the fragment loses its activity.
		if (activity != null && rootView != null) {
			// Summary views are looked up in the activity, not in rootView; a missing view is
			// skipped.
			TextView tvTotal = (TextView) activity.findViewById(R.id.tvAbandonedCartsCount);
			if (tvTotal != null) {
				tvTotal.setText(total);
			}
	  		TextView tvTotalSum = (TextView) activity.findViewById(R.id.tvAbandonedCartsTotalsSum);
			if (tvTotalSum != null) {
				// The sum is rendered as HTML, so markup in the server's total text is shown as
				// formatting.
				tvTotalSum.setText(AppUtils.htmlToSpanned(sum));
			}
    	}
    }
}
