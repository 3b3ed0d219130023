/*
 * Shows the statistics of the current store connection: four totals, a two-line chart of orders
 * and customers over time, daily averages, and one card per order status. Loading starts from
 * onActivityCreated, from a pull-to-refresh, or when the date filter, status filter or current
 * store changes. loadStats turns the date filter into request parameters and starts a
 * DashboardLoadTask. populateTotals and populateStatusCards fill the views from a stats JSON
 * object, and populateTotals hands the graph part to drawChart, which also fills the averages. The
 * MainApp reload flag and title are shared with the other screens, so they know to reload when
 * they are next shown.
 */
package com.ixvizo.newdesignassistant.dashboard;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.components.YAxis.YAxisLabelPosition;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.ixvizo.newdesignassistant.InfoItem;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.ParentActivity;
import com.ixvizo.newdesignassistant.fragments.MenuFragment;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.connection.StatusFilterDialog;
import com.ixvizo.newdesignassistant.customers.CustomersListFragment;
import com.ixvizo.newdesignassistant.database.StoreDao;
import com.ixvizo.newdesignassistant.sorting.SortOption;
import com.ixvizo.newdesignassistant.util.CommonSettings;
import com.ixvizo.newdesignassistant.util.AppUtils;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;
import com.ixvizo.newdesignassistant.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment backing the dashboard screen; it receives clicks on the four total tiles and gesture
 * callbacks from the sales chart.
 */
public class DashboardFragment extends MenuFragment implements View.OnClickListener, OnChartGestureListener {
   NestedScrollView totalsScrollView;
   TextView revenueView, ordersView, customersView, productsView;
   LineChart salesChart;
   LinearLayout averageLayout;
   LinearLayout statusLayout;
   /**
    * Most recent load task; onRefreshClick cancels it before clearing the views, and loadStats
    * replaces it with a new task on every call.
    */
   DashboardLoadTask statsTask;
   SwipeRefreshLayout refreshLayout;
   /**
    * Selected date range index. The value 11 means a custom range held in dateFrom/dateTo; any
    * other value is resolved through CommonSettings.getDateRangeByIndex and the custom_period
    * mapping in loadStats.
    */
   int dateFilter = 0;
   /**
    * Id of the store whose stats were last requested, or -1 until a connection exists; comparing
    * it with the current connection's id detects a store switch in onHiddenChanged.
    */
   int storeId = -1;
   /**
    * Custom range bounds, used only while dateFilter is 11; null means that bound was not given.
    */
   String dateFrom;
   String dateTo;
   String sampleStatsJson = "{\"count_orders\":\"5\",\"total_sales\":\"848,31 \\u20b4\",\"count_customers\":\"1\",\"count_products\":\"15\",\"last_order_id\":\"0\",\"new_orders\":\"0\",\"data_graphs\":{\"orders\":[[\"1443646800000\",\"0\"],[\"1443733200000\",\"13.3\"],[\"1443819600000\",\"215.12\"],[\"1443906000000\",\"0\"],[\"1443992400000\",\"535\"],[\"1444078800000\",\"75.9\"],[\"1444165200000\",\"76.01\"],[\"1444251600000\",\"0\"],[\"1444338000000\",\"189\"],[\"1444424400000\",\"89.89\"],[\"1444510800000\",\"0\"],[\"1444597200000\",\"71.51\"],[\"1444683600000\",\"0\"],[\"1444770000000\",\"0\"],[\"1444856400000\",\"0\"],[\"1444942800000\",\"1645.15\"],[\"1445029200000\",\"0\"],[\"1445115600000\",\"112.5\"],[\"1445202000000\",\"0\"],[\"1445288400000\",\"0\"],[\"1445374800000\",\"0\"],[\"1445461200000\",\"0\"],[\"1445547600000\",\"487.4\"],[\"1445634000000\",\"0\"],[\"1445720400000\",\"0\"],[\"1445810400000\",\"0\"],[\"1445896800000\",\"0\"],[\"1445983200000\",\"742.5\"],[\"1446069600000\",\"0\"],[\"1446156000000\",\"0\"],[\"1446242400000\",\"0\"]],\"customers\":[[\"1443646800000\",\"1\"],[\"1443733200000\",\"0\"],[\"1443819600000\",\"3\"],[\"1443906000000\",\"0\"],[\"1443992400000\",\"1\"],[\"1444078800000\",\"0\"],[\"1444165200000\",\"0\"],[\"1444251600000\",\"0\"],[\"1444338000000\",\"0\"],[\"1444424400000\",\"3\"],[\"1444510800000\",\"5\"],[\"1444597200000\",\"4\"],[\"1444683600000\",\"0\"],[\"1444770000000\",\"2\"],[\"1444856400000\",\"0\"],[\"1444942800000\",\"1\"],[\"1445029200000\",\"0\"],[\"1445115600000\",\"0\"],[\"1445202000000\",\"0\"],[\"1445288400000\",\"0\"],[\"1445374800000\",\"2\"],[\"1445461200000\",\"0\"],[\"1445547600000\",\"2\"],[\"1445634000000\",\"2\"],[\"1445720400000\",\"2\"],[\"1445810400000\",\"3\"],[\"1445896800000\",\"0\"],[\"1445983200000\",\"0\"],[\"1446069600000\",\"0\"],[\"1446156000000\",\"0\"],[\"1446242400000\",\"0\"]],\"currency_sign\":\"\\u20b4\",\"average\":{\"avg_sum_orders\":\"27.36\",\"sum_orders\":\"848.31\",\"tot_orders\":\"5.0\",\"tot_customers\":\"1.0\",\"avg_orders\":\"0.2\",\"avg_customers\":\"0.0\",\"avg_cust_order\":\"848.3\"}},\"order_status_stats\":[{\"count\":\"2\",\"total\":\"165,79 \\u20b4\",\"name\":\"Awaiting check payment\",\"code\":\"1\"},{\"count\":\"1\",\"total\":\"76,01 \\u20b4\",\"name\":\"Payment error\",\"code\":\"8\"},{\"count\":\"1\",\"total\":\"535,00 \\u20b4\",\"name\":\"Canceled\",\"code\":\"6\"},{\"count\":\"1\",\"total\":\"71,51 \\u20b4\",\"name\":\"Awaiting bank wire payment\",\"code\":\"10\"}],\"module_version\":\"30\"}";

   /**
    * Retaining the instance keeps dateFilter, the custom dates, storeId and statsTask across
    * configuration changes; storeId is taken only when a connection already exists.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setRetainInstance(true);
      setHasOptionsMenu(true);
      
      if (MainApp.getInstance().getCurrentConnection() != null) {
    	  storeId = MainApp.getInstance().getCurrentConnection().id;
      }
   }  
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // rootView is the inherited field that onActivityCreated and clearStats later search for
      // child views.
      rootView = inflater.inflate(R.layout.dashboard_fragment, container, false);
      return rootView;
   }
     

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      
      // Arguments may preset the date filter; without arguments the filter stays at index 0.
      Bundle bundle = getArguments();
      if (bundle != null) {
    	  dateFilter = bundle.getInt("date_filter", 0);
    	  
    	  if (dateFilter == 11) {
    		  // Locale.US keeps the MM/dd/yyyy digits and separators the same whatever the device
    		  // language; the calendar uses the default time zone.
    		  SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    		  Calendar cal = new GregorianCalendar();
    		  
    		  long fromMillis = bundle.getLong("date_filter_from", 0);
    		  // A missing or zero millisecond value leaves that bound null, so loadStats sends it
    		  // as null or as an empty string.
    		  if (fromMillis > 0) {
    			  cal.setTimeInMillis(fromMillis);
    			  dateFrom = sdf.format(cal.getTime());
    		  }
    		  
    		  long toMillis = bundle.getLong("date_filter_to", 0);
    		  if (toMillis > 0) {
    			  cal.setTimeInMillis(toMillis);
    			  dateTo = sdf.format(cal.getTime());
    		  }
    	  }
      }

      // Get a reference to the views
      emptyText      = (TextView)rootView.findViewById(android.R.id.empty);
      totalsScrollView = (NestedScrollView)rootView.findViewById(R.id.totals_by_status_layout);
      revenueView    = (TextView)rootView.findViewById(R.id.tvTotalRevenue);
      ordersView     = (TextView)rootView.findViewById(R.id.tvOrdersNumber);
      customersView  = (TextView)rootView.findViewById(R.id.tvCustomersNumber);
      productsView   = (TextView)rootView.findViewById(R.id.tvProductsNumber);
      
      // The whole tile layouts, not just the number views, receive clicks, and onClick switches on
      // these layout ids.
      rootView.findViewById(R.id.tvTotalRevenue_layout).setOnClickListener(this);
      rootView.findViewById(R.id.tvOrdersNumber_layout).setOnClickListener(this);
      rootView.findViewById(R.id.tvCustomersNumber_layout).setOnClickListener(this);
      rootView.findViewById(R.id.tvProductsNumber_layout).setOnClickListener(this);
      
      salesChart     = (LineChart)rootView.findViewById(R.id.chart1);
      averageLayout  = (LinearLayout)rootView.findViewById(R.id.average_layout);
      statusLayout   = (LinearLayout)rootView.findViewById(R.id.totals_by_status_view);

      refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
      refreshLayout.setColorSchemeResources(R.color.color_primary);
      // Sets how far the user must pull before a refresh is triggered.
      refreshLayout.setDistanceToTriggerSync(250);
      refreshLayout.setOnRefreshListener(new DashboardRefreshListener(this));
      
      // Loading starts only after every view reference is set, because the results are written
      // into those views.
      loadStats();  
   }
      
   
   @Override
   public void setEmptyVisible(boolean value) {
      super.setEmptyVisible(value);
      
      // The totals area is only toggled when the app is two-pane; on one pane it keeps the layout's
      // visibility.
      if (MainApp.getInstance().isTwoPane()) {
          if (totalsScrollView != null) totalsScrollView.setVisibility(value ? View.GONE : View.VISIBLE);
      }
   }
   
   
   @Override
   public void onHiddenChanged(boolean hidden) {
       // Reload on becoming visible again only if another screen set the reload flag or the current
       // store changed since the last load. The flag is cleared before the reload so it fires
       // once.
       if ((!hidden) && (MainApp.getInstance().getCurrentConnection() != null) && (MainApp.getInstance().getReloadPending() || storeId != MainApp.getInstance().getCurrentConnection().id)) {   
    	   MainApp.getInstance().setReloadPending(false);
    	   
    	   // onRefreshClick repeats this update, so storeId matches the connection either way
    	   // before the reload.
    	   if (storeId != MainApp.getInstance().getCurrentConnection().id) {
	    	   storeId = MainApp.getInstance().getCurrentConnection().id;
    	   }
    	   
    	   onRefreshClick();
       }
   }
   

   /**
    * The passed id is used as the new date filter index, and only a real change reloads. The
    * custom dates are cleared so that a later setFilterValue always sees a difference and reloads,
    * even for a range chosen before.
    */
   @Override
   public void setTitleResource(int strId) {
       if (dateFilter != strId) {
           dateFilter = strId;
           Log.d("testtest", "Refreshed: " + strId);
           dateFrom = null;
           dateTo = null;
           
           onRefreshClick();
       }
   }

   
   /**
    * Both arguments must be non-null because equals is called on them. If the same pair is passed
    * twice, the second call does nothing; any new bound switches the filter to the custom index 11
    * and reloads.
    */
   @Override
   public void setFilterValue(String date_from, String date_to) {
      if ((!date_from.equals(dateFrom)) || (!date_to.equals(dateTo))) {
         Log.d("testtest", "Refreshed: " + date_from + " - " + date_to);
         dateFilter = 11;
         dateFrom = date_from;
         dateTo = date_to;
         
         onRefreshClick();         
      }
   }
   
   
   /**
    * The methods from here to applySortOption are required by the parent fragment, but the
    * dashboard has no search, reset, reload or sorting behaviour.
    */
   @Override
   public void setSearchText(String text) {
      // Not implemented
   }
   
   
   @Override
   public void reset() {
      // Not implemented
   }
   
   
   @Override
   public void reloadData() {
      // Not implemented   
   }

   
   @Override 
   public void onSortClick() {
      // Not implemented
   }
   
      
   @Override
   public void applySortOption(SortOption sortOption) {
      // Not implemented
   }
         
   
   /**
    * Of the shared menu, only the status filter stays visible here; ordered products, sorting and
    * search are hidden. The filter icon is refreshed only while the fragment is active.
    */
   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {				
      super.onCreateOptionsMenu(menu, inflater);
      if (optionsMenu != null) {
         if (isFragmentActive()) {
		      refreshEmptyState();
         }
		      
		   MenuItem item = optionsMenu.findItem(R.id.action_filter);
		   if (item != null) {
			   item.setVisible(true);
		   }
           				
			item = optionsMenu.findItem(R.id.action_ordered_products);
			if (item != null) {
				item.setVisible(false);
			}
			
			item = optionsMenu.findItem(R.id.action_sorting); 
			if (item != null) item.setVisible(false);
			
			item = optionsMenu.findItem(R.id.action_search); 
			if (item != null) item.setVisible(false);
      }
   }
   
   
   /**
    * Filter and refresh are consumed here and return true; every other item goes to the parent
    * fragment.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {          
      switch(item.getItemId()) {
         case R.id.action_filter:
            onFilterClick();
            break;   
         case R.id.action_refresh:
            onRefreshClick();
            break;
         default:
            return super.onOptionsItemSelected(item);
      }
      
      return true;
   }   
   
   
   /**
    * Without a connection the action stops, and the error shows only while the fragment is
    * visible.
    */
   @Override
   public void onFilterClick() {
      if (MainApp.getInstance().getCurrentConnection() == null) {
    	  ErrorNotifier err = new ErrorNotifier(context, activity);
          if (isFragmentVisible()) err.showError(1555561);
          return;
      }
      else {
	       FragmentManager fm = getFragmentManager();
	       // The dialog is looked up by tag so a second tap shows the existing instance instead of
	       // adding a duplicate.
	       Fragment fragment = fm.findFragmentByTag("OrdersStatusesDialog");
	       FragmentTransaction ft = fm.beginTransaction();
	       
	       if (fragment == null) {
	          StatusFilterDialog sod = new StatusFilterDialog();
	          sod.config = MainApp.getInstance().getCurrentConnection();
	          // Request code 321 is the value onActivityResult checks to recognise the dialog's
	          // result.
	          sod.setTargetFragment(this, 321);
	          sod.targetFragmentMode = true;
	          ft.add(sod, "OrdersStatusesDialog");
	       }
	       else ft.show(fragment);
	       ft.commit();
      }
   }   
   
   
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data){
      // Only results from the status dialog are handled; a missing ordersStatuses extra leaves the
      // filter empty.
      if (requestCode == 321) {
         String newFilter = "";
         if (data.getExtras().containsKey("ordersStatuses")) {
            newFilter = data.getStringExtra("ordersStatuses");
         }
         // The value "-1" is stored as an empty string, and loadStats then sends no statuses
         // parameter.
         if(newFilter.equals("-1")) newFilter = "";
         // When the filter changes, the reload flag is set so other screens reload when they are
         // next shown.
         if (!MainApp.getInstance().getCurrentConnection().orderStatuses.equals(newFilter)) MainApp.getInstance().setReloadPending(true);
         MainApp.getInstance().getCurrentConnection().orderStatuses = newFilter;
         
         // The new filter is also written to the store database under the connection id, so it is
         // still there after the app restarts.
         ContentValues values = new ContentValues();
         values.put("order_statuses", newFilter);
         new StoreDao(context).updateValues(values, MainApp.getInstance().getCurrentConnection().id);
         
         refreshEmptyState();
         // Unlike onRefreshClick, this path does not clear the old figures before loading.
         loadStats();
      }
   }   
   
   
   /**
    * The filter icon is marked according to whether the shared search query is non-empty.
    */
   public void refreshEmptyState() {
      boolean hasSearchValue = !CommonSettings.getInstance().getSearchQuery().isEmpty();
      updateFilterIcon(hasSearchValue);
   }
   
   
   /**
    * The tile ids map to page indexes for ParentActivity.selectPage: orders and revenue open 1,
    * customers open 2, products open 5.
    */
   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.tvOrdersNumber_layout:
         case R.id.tvTotalRevenue_layout:
        	
        	// Opening orders from the totals clears the status title so the list shows all orders.
        	// The reload flag forces that list to reload only if a status had been selected.
        	if (MainApp.getInstance().getTitle() != null) MainApp.getInstance().setReloadPending(true);
        	MainApp.getInstance().setTitle(null);
        	
            openSection(1);
            break;
         case R.id.tvCustomersNumber_layout:
        	// An existing customers list is told to show all customers, not only those with
        	// orders; if none exists yet, nothing is changed.
        	CustomersListFragment customersFragment = (CustomersListFragment)getFragmentManager().findFragmentByTag("customersFragment");
     	    if (customersFragment != null) customersFragment.setWithOrdersOnly(false);
     	    
            openSection(2);
            break;
         case R.id.tvProductsNumber_layout:
            openSection(5);
            break;
      }
   }
   
   
   /**
    * The hosting activity must be a ParentActivity, or the cast throws ClassCastException.
    */
   public void openSection(int index) {
	   ((ParentActivity)activity).selectPage(index);
   }
   
   
   /**
    * Resets the four totals to placeholder text and empties the chart, averages and status cards.
    * The text views are looked up again if they are null. The chart and both layouts are not
    * looked up, so onActivityCreated must have run first. Nothing happens before onCreateView has
    * set rootView.
    */
   public void clearStats() {
	      if (rootView != null) {
	         if (revenueView == null) {
	            revenueView = (TextView)rootView.findViewById(R.id.tvTotalRevenue);
	         }
	         
	         if (ordersView == null) {
	            ordersView  = (TextView)rootView.findViewById(R.id.tvOrdersNumber);
	         }   
	         
	         if (customersView == null) {
	            customersView = (TextView)rootView.findViewById(R.id.tvCustomersNumber);
	         }
	         
	         if (productsView == null) {
	            productsView = (TextView)rootView.findViewById(R.id.tvProductsNumber);
	         }
	         
	         revenueView.setText("-.--");
	         ordersView.setText("-");
	         customersView.setText("-");
	         productsView.setText("-");
	         salesChart.clear();
	         averageLayout.removeAllViews();
	         statusLayout.removeAllViews();
	      }
	   }
   
   
   /**
    * Cancels any running load, with interruption, and clears the figures at once. Without a
    * connection the views stay cleared and an error shows if the fragment is visible; otherwise
    * the stats are loaded again for the current store.
    */
   @Override
   public void onRefreshClick() {
      if (statsTask != null) statsTask.cancel(true);   
      clearStats();   
      
      if (MainApp.getInstance().getCurrentConnection() == null) {
    	  ErrorNotifier err = new ErrorNotifier(context, activity);
    	  if (isFragmentVisible()) err.showError(1555561);
      }
      else {
    	  if (storeId != MainApp.getInstance().getCurrentConnection().id) {
    		  storeId = MainApp.getInstance().getCurrentConnection().id;
    	  }
    	  
    	  loadStats();
      }
   }
   
        
   /**
    * Without a connection the empty state is shown and no request is made. Otherwise the request
    * always calls get_store_stats with the same range for both the stats and the graph.
    */
   public void loadStats() { 
	   if (MainApp.getInstance().getCurrentConnection() == null) {
		   setEmptyVisible(true);
	   }
	   else {
		   RequestParams params = new RequestParams();
		   params.setParam("call_function", "get_store_stats");   
		   
		   String statsFrom = "";
		   String statsTo = "";
		   
		   // For the custom range, a single known bound is enough to send both fields, so the
		   // unset one goes out as null. With neither bound set, both stay empty strings.
		   if (dateFilter == 11) {
			   if ((dateFrom != null) || (dateTo != null)) {
				   statsFrom = dateFrom;
				   statsTo = dateTo;
			   }
		   }
		   else {
			   // A null map from CommonSettings leaves both bounds as empty strings.
			   HashMap<String, String> rangePair = CommonSettings.getInstance().getDateRangeByIndex(dateFilter, null);
			   if (rangePair != null) {
				   statsFrom = rangePair.get("date_from");
				   statsTo = rangePair.get("date_to");
			   }
		   }
		   
		   int customPeriod = -1;
		   // Preset indexes map to the server's custom_period codes; for example, dateFilter 3
		   // sends "2" and 7 sends "8". Indexes without a case, such as 0, 1, 2 and 4, and the
		   // custom index 11 send no custom_period.
		   if (dateFilter != 11) {
		       switch (dateFilter) {
		          case 3: customPeriod = 2; break;
		          case 5: customPeriod = 3; break;
		          case 6: customPeriod = 4; break;
		          case 7: customPeriod = 8; break;
		          case 8: customPeriod = 5; break;
		          case 9: customPeriod = 6; break;
		          case 10: customPeriod = 7; break;
		       }
		   }
		   
		   if (customPeriod > -1) {
		      params.setParam("custom_period", "" + customPeriod);
		   }
		   
		   Logger.log("stats_from: " + statsFrom);
		   Logger.log("stats_to: " + statsTo);
		   
		   // Send "from" and "to" dates parameters
		   params.setParam("stats_from", statsFrom);
		   params.setParam("stats_to",   statsTo);
		   params.setParam("graph_from", statsFrom);
		   params.setParam("graph_to",   statsTo);
		   
		   // The saved status filter is sent only when it is non-empty.
		   String orderStatuses = MainApp.getInstance().getCurrentConnection().orderStatuses;
		   if (orderStatuses != null && orderStatuses.length() > 0) {
		      params.setParam("statuses",   orderStatuses);
		   }
		   
		   // A previous task that has not finished is only logged here before the reference is
		   // replaced.
		   if (statsTask != null) {
		      if ((statsTask.getStatus() != AsyncTask.Status.FINISHED)) {
		         Logger.log("getStoreStatList - getStatus: " + statsTask.getStatus() + " || " + MainApp.getInstance().getCurrentConnection().title);
		      }
		   }
		   
		   statsTask = new DashboardLoadTask(this);
		   statsTask.execute(params);  
	   }
   }
      
   
   /**
    * Each total is set only when its key is present. Values go through htmlToSpanned so that
    * markup or entities in the server text are rendered. A JSONException skips the remaining
    * totals, but the chart step below still runs.
    */
   void populateTotals(JSONObject jsonTotals) {
      try {
         if (jsonTotals.has("total_sales")) {
        	 revenueView.setText(AppUtils.htmlToSpanned(jsonTotals.getString("total_sales")));
         }
         
         if (jsonTotals.has("count_orders")) {
        	 ordersView.setText(AppUtils.htmlToSpanned(jsonTotals.getString("count_orders")));
         }
         
         if (jsonTotals.has("count_customers")) {
        	 customersView.setText(AppUtils.htmlToSpanned(jsonTotals.getString("count_customers")));
         }
         
         if (jsonTotals.has("count_products")) {
        	 productsView.setText(AppUtils.htmlToSpanned(jsonTotals.getString("count_products")));
         }
      }
      catch (JSONException e) {
         e.printStackTrace();
      }
      
      JSONObject graphArray = null;
      // If data_graphs exists but is not an object, graphArray stays null and drawChart returns
      // without touching the chart.
      if (jsonTotals.has("data_graphs")) {
    	  try {
			graphArray = jsonTotals.getJSONObject("data_graphs");
		  } catch (JSONException e) {
			e.printStackTrace();
		  }    	  
    	  
          drawChart(graphArray);
      }       
   }
   
   
   void populateStatusCards(JSONObject jsonTotals) {
	   // Old cards are removed first, so repeated results never pile up.
	   statusLayout.removeAllViews();
	   
	   JSONArray stList = null;
	   try {
		   stList = jsonTotals.getJSONArray("order_status_stats");
	   } catch (JSONException e) {
		   e.printStackTrace();
	   }
	   
	   // A missing or non-array order_status_stats, or an empty one, shows the empty state instead
	   // of cards.
	   if (stList != null && 0 < stList.length()) {
           setEmptyVisible(false);
		   LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		   
	       for (int i = 0; i < stList.length(); i++) {
	          // The first card has a 6 px margin on all sides; later cards have no top margin, so
	          // the previous card's bottom margin leaves a single 6 px gap between neighbours.
	          if (i == 0) params.setMargins(6, 6, 6, 6);
	          else params.setMargins(6, 0, 6, 6);
	           
	          LayoutInflater inflater = LayoutInflater.from(context);
	          View view = inflater.inflate(R.layout.status_totals_item, null, false);
	             
	          CardView card   = (CardView)view.findViewById(R.id.card_item_view);
	          TextView name   = (TextView)view.findViewById(R.id.name);
	          TextView total  = (TextView)view.findViewById(R.id.total);
	          TextView count  = (TextView)view.findViewById(R.id.count);
	          
	          String code = "";
	          String status = "";
	          String totals = "";
	          String qty = "";
	          // If one entry fails to parse, its fields keep what was read so far and the card is
	          // still added.
	          try {
	        	  JSONObject stObject = stList.getJSONObject(i);
	        	  
	        	  if (stObject.has("code")) {
	        		  code = stObject.getString("code");
	        	  }
	        	  
	        	  if (stObject.has("name")) {
	        		  status = stObject.getString("name");
	        	  }
	        	  
	        	  if (stObject.has("total")) {
	        		totals = AppUtils.htmlToString(stObject.getString("total"));  
	        	  }
	        	  
	        	  if (stObject.has("count")) {
	        		qty = stObject.getString("count"); 
	        	  }
			  } catch (JSONException e) {
				  e.printStackTrace();
			  }
	          
	          // A color of 0 means no custom color is set for the status code, so the layout's
	          // default text colors are kept.
	          int statusColor = CommonSettings.getCustomColor(code, 0);
	          if (statusColor != 0) {
	        	  name.setTextColor(statusColor);
	             	
	            	total.setTextColor(statusColor);
	          }
	          
	          // A status without a name is still listed, under a placeholder label.
	          if (status.isEmpty()) status = "[no status]";
	          name.setText(status);
	          total.setText(totals);
	          count.setText(qty);
	          
	          // The click listener receives the status code of this card.
	          card.setOnClickListener(new ButtonClickListener(this, code));
	          // Each card gets its own copy, so the next iteration's margins do not change this one.
	          statusLayout.addView(view, new LinearLayout.LayoutParams(params));
	         }
	   }
	   else {
           setEmptyVisible(true);  
	   }
   }
   
   
   void openOrdersFor(String status) {
	   // The reload flag is set when no status was selected before or a different one is chosen, so the
	   // orders list reloads with the new status title.
	   if (MainApp.getInstance().getTitle() == null) {
		   MainApp.getInstance().setReloadPending(true);
	   }
	   else if (!MainApp.getInstance().getTitle().equals(status)) {
		   MainApp.getInstance().setReloadPending(true);
	   }
	   
	   // The title is set after the flag check, so the check compares against the previous title.
	   MainApp.getInstance().setTitle(status);
       openSection(1);
   }
   
   /**
    * A chart value (orders or customers) may arrive with a decimal comma and a trailing
    * parenthesised part. The comma becomes a dot and everything from " (" or "(" on is dropped, so
    * "13,3 (x)" gives 13.3. Text that still fails to parse gives 0.
    */
   private static float chartValue(Object raw) {
	      String tempStr = raw.toString().replaceAll(",", ".");

	      // The first split handles " (" with a space. For "5 (2)" the parts are "5" and "2)", so
	      // "5" is kept.
	      String[] strTemp = tempStr.split(" \\(");
	      if (strTemp.length > 1 && strTemp[0] != null) tempStr = strTemp[0];

	      // The second split handles "(" with no space before it; for "13.3(x)" only "13.3" is
	      // kept.
	      strTemp = tempStr.split("\\(");
	      if (strTemp.length > 1 && strTemp[0] != null) tempStr = strTemp[0];

	      try {
	    	  return Float.valueOf(tempStr);
	      } catch (NumberFormatException e) {
	    	  return 0;
	      }
   }

   /**
    * Builds one chart point per entry of the orders array, reading the customers array at the same
    * index. Both series get axis maxima padded above their peaks. The averages are filled last,
    * from the same graph object.
    */
   private void drawChart(JSONObject jsonObject) {
	      JSONArray    jsonDataArray, jsonCustomersArray;
	      ArrayList<Entry> ordersValues;
	      ArrayList<Entry> customersValues;
	      int          dataLenght;
	      
	      float        maxMainY       = 0.0f;
	      float        maxSecondaryY  = 0.0f; 
	      String       curSymbol      = "";
	      
	      ArrayList<String> xlabels = new ArrayList<String>();
	      
	      // A null graph object returns before any chart setup, so the chart keeps its cleared
	      // state.
	      if (jsonObject == null) return;
	      
          int customersColor = ContextCompat.getColor(context, R.color.char_customers_line);
          int ordersColor = ContextCompat.getColor(context, R.color.char_orders_line);
	      
	      salesChart.setOnChartGestureListener(this);
	      salesChart.setDescription("");
	      salesChart.setNoDataTextDescription(context.getResources().getString(R.string.no_data_for_the_chart));
	      salesChart.setDrawGridBackground(false);
	      salesChart.setTouchEnabled(true);
	      salesChart.setDragEnabled(true);
	      salesChart.setScaleEnabled(true);
	      salesChart.setPinchZoom(false);
	      salesChart.setBackgroundColor(Color.TRANSPARENT);
	      salesChart.setDragDecelerationFrictionCoef(0.9f);
	      salesChart.setHighlightPerDragEnabled(true);
	      salesChart.setSelected(true);
	      salesChart.setExtraBottomOffset(15.0f);
	      
	      MyMarkerView mv = new MyMarkerView(context, R.layout.custom_marker_view);
	      salesChart.setMarkerView(mv);

	      Legend legend = salesChart.getLegend();
	      legend.setEnabled(false);
	      
	      ordersValues = new ArrayList<Entry>();
	      customersValues = new ArrayList<Entry>();
	      
	      try {
	         jsonDataArray = jsonObject.getJSONArray("orders");
	         jsonCustomersArray = jsonObject.getJSONArray("customers");
	         
	         if (jsonObject.has("currency_sign")) {
	            curSymbol = jsonObject.getString("currency_sign");
	         }
	          
	         // When both keys are present, currency_symbol wins because it is read last.
	         if (jsonObject.has("currency_symbol")) {
	            curSymbol = jsonObject.getString("currency_symbol");
	         }
	          
	         // The loop length comes from the orders array, so the customers array needs at least
	         // as many points. If it is shorter, the JSONException from get ends the loop and the
	         // chart is drawn with the points read so far.
	         dataLenght = jsonDataArray.length();

	         // Axis labels are built with the default locale and time zone.
	         SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd"); 
	         
	         for (int i = 0; i < dataLenght; i++) {
	            JSONArray point = (JSONArray)jsonDataArray.get(i);
	            float floatValue = chartValue(point.get(1));
	            
	            // The entry's x index is the loop index, and it matches the label added at the
	            // same index below.
	            ordersValues.add(new Entry(floatValue, i));
	            
	            if (floatValue > maxMainY){
	            	maxMainY = floatValue;
	            }
	            
	            floatValue = chartValue(((JSONArray)jsonCustomersArray.get(i)).get(1));
	            customersValues.add(new Entry(floatValue, i));

	            if (floatValue > maxSecondaryY){
	            	maxSecondaryY = floatValue;
	            }
	             
	            // The x label date is taken from the orders point
	            long dateInMillis = 0;
	            try {
	            	// Parsing through Double accepts timestamps written with or without a
	            	// fraction. Text that cannot be parsed leaves 0, which labels the point with
	            	// the epoch date.
	            	dateInMillis = Double.valueOf(point.get(0).toString()).longValue();
	            } catch (NumberFormatException e) {
	            }
	             
	            xlabels.add(i, dateFormat.format(new Date(dateInMillis)));
	         }
	      }
	      catch (JSONException e) {
	         e.printStackTrace();
	      }
	         
	      // The padding is 10 times 10 to the power of (digits minus 2) of the integer peak. For a
	      // peak of 1645.15, the integer 1645 has 4 digits, so the step is 1000 and the axis
	      // maximum becomes 1645.15 + 500 = 2145.15. A peak of 75.9 gets a step of 10 and becomes
	      // 80.9.
	      int paddingStep = 10;
	      int numLenght = String.valueOf((int)maxMainY).length();
	      for (int i = 0; i < (numLenght - 2); i++) paddingStep *= 10; 
	      
	      // A zero peak is not padded, so the axis maximum stays 0.
	      if (maxMainY > 0) {
	         maxMainY = maxMainY + ((float)paddingStep / 2.0f); 
	      }
	       
	      // The customers peak uses the same rule; a peak of 5 customers has 1 digit, keeps the
	      // step at 10 and becomes 10.
	      paddingStep = 10;
	      numLenght = String.valueOf((int)maxSecondaryY).length();
	      for (int i = 0; i < (numLenght - 2); i++) paddingStep *= 10;
   
	      // newMaxY stays equal to the unpadded peak when the peak is 0.
	      float newMaxY = maxSecondaryY;
	      if (maxSecondaryY > 0) {
	         newMaxY = maxSecondaryY + ((float)paddingStep / 2.0f); 
	         maxSecondaryY = newMaxY; 
	      }

	      XAxis xAxis = salesChart.getXAxis();
	      xAxis.setTextSize(12f);
	      xAxis.setTextColor(Color.GRAY);
	      xAxis.setDrawGridLines(false);
	      xAxis.setDrawAxisLine(true);
	      xAxis.setSpaceBetweenLabels(3);
	      xAxis.setPosition(XAxisPosition.BOTTOM);
	      xAxis.setDrawLabels(true);
	      xAxis.setAvoidFirstLastClipping(true);

	      YAxis leftAxis = salesChart.getAxisLeft();
	      leftAxis.setTextColor(customersColor);
	      // The left axis carries the customers series (customersDataSet), so its maximum comes
	      // from the padded customers peak, not from maxMainY.
	      leftAxis.setAxisMaxValue(newMaxY);
	      leftAxis.setAxisMinValue(0);
	      leftAxis.setStartAtZero(true);
	      leftAxis.setDrawGridLines(false);
	      leftAxis.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
	      leftAxis.setAxisLineColor(customersColor);
	      leftAxis.setValueFormatter(new IntegerAxisFormatter(this));
	      
	      LineDataSet customersDataSet = new LineDataSet(customersValues, "");
	      customersDataSet.setAxisDependency(AxisDependency.LEFT);
	      customersDataSet.setValueTextSize(0f);
	      customersDataSet.setLineWidth(1.0f);
	      customersDataSet.setColor(customersColor);
	      customersDataSet.setFillColor(customersColor);  
	      customersDataSet.setDrawCircles(false);
	      customersDataSet.setFillAlpha(100);
	      customersDataSet.setDrawCubic(true);
	      customersDataSet.setDrawFilled(true);
	      customersDataSet.setDrawCircleHole(false);
	      customersDataSet.setDrawHighlightIndicators(true);
	      customersDataSet.setHighlightEnabled(true);
	      customersDataSet.setDrawHorizontalHighlightIndicator(true);

	      YAxis rightAxis = salesChart.getAxisRight();
	      rightAxis.setTextColor(ordersColor);
	      // The right axis carries the orders series (ordersDataSet) and uses the padded orders
	      // peak computed above.
	      rightAxis.setAxisMaxValue(maxMainY);
	      rightAxis.setAxisMinValue(0);
	      rightAxis.setDrawGridLines(true);
	      rightAxis.setGridColor(Color.LTGRAY);
	      rightAxis.setStartAtZero(true);
	      rightAxis.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
	      rightAxis.setAxisLineColor(ordersColor);
	      rightAxis.enableGridDashedLine(10f, 10f, 0f);
	      rightAxis.setValueFormatter(new DecimalAxisFormatter(this, curSymbol));
	      
	      LineDataSet ordersDataSet = new LineDataSet(ordersValues, "");
	      ordersDataSet.setAxisDependency(AxisDependency.RIGHT);
	      ordersDataSet.setColor(ordersColor); 
	      ordersDataSet.setLineWidth(1.0f);
	      ordersDataSet.setFillAlpha(100);
	      ordersDataSet.setDrawCircles(false);
	      ordersDataSet.setFillColor(ordersColor);
	      ordersDataSet.setDrawCircleHole(false);
	      ordersDataSet.setDrawFilled(true);
	      ordersDataSet.setDrawCubic(true);
	      ordersDataSet.setDrawHighlightIndicators(true);
	      ordersDataSet.setHighlightEnabled(true);
	      ordersDataSet.setDrawVerticalHighlightIndicator(true);
	      
	      // Orders are added first, so within the LineData the orders series is data set 0 and the
	      // customers series is data set 1.
	      ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
	      dataSets.add(ordersDataSet);
	      dataSets.add(customersDataSet);
	      // xlabels holds exactly one label per loop iteration, so its size matches the number of
	      // entries in each series.
	      LineData curLineData = new LineData(xlabels, dataSets);
	
	      curLineData.setValueTextColor(Color.LTGRAY);
	      curLineData.setValueTextSize(0f);

	      salesChart.setData(curLineData);
	      // The series are revealed from left to right over 1300 ms.
	      salesChart.animateX(1300, Easing.EasingOption.EaseInOutQuart);
	      
	      // Averages come from inside the graph object, so they are shown only when data_graphs is
	      // present and parses.
	      if (jsonObject.has("average")) {
	     	 JSONObject averageObject = null;
			try {
				averageObject = jsonObject.getJSONObject("average");
			} catch (JSONException e) {
				e.printStackTrace();
			} 
	     	 
		     populateAverages(averageObject);
	      }
   }
   
   
   /**
    * A null object or an empty item list leaves the current average views as they are. Otherwise
    * the layout is rebuilt in list order and made visible.
    */
   private void populateAverages(JSONObject avgObject) {
	   if (avgObject != null) {
	         ArrayList<InfoItem> avgList = buildAverageItems(avgObject);
	         
	         if (avgList.size() > 0) {
	            averageLayout.removeAllViews();
	            averageLayout.setVisibility(View.VISIBLE);
	            
	            for (int i = 0; i < avgList.size(); i++) {
	               InfoItem item = avgList.get(i);
	               View avgItem = createInfoItemView(item, R.layout.info_card_item);
	               
	               // In buildAverageItems, the two value-per-order entries are created with a true
	               // third argument; any item that reports isSelected gets the sales color on its
	               // value.
	               if (item.isSelected()) {
	                  TextView txtView = ((TextView)avgItem.findViewById(R.id.value));
	                  txtView.setTextColor(ContextCompat.getColor(context, R.color.sales_color));  
	               }
	               
	               averageLayout.addView(avgItem); 
	            }
	         }
	      }
   }
   
   
   /**
    * Items appear in a fixed order: average order value per day, orders per day, customers per
    * day, order value per customer. Missing keys are skipped, and a JSONException keeps the items
    * added before it.
    */
   private ArrayList<InfoItem> buildAverageItems(JSONObject jsonAverage) {
      ArrayList<InfoItem> items = new ArrayList<InfoItem>();
	  Resources res = context.getResources();	   
	   
      try {
         if (jsonAverage.has("avg_sum_orders")) {
            items.add(new InfoItem(res.getString(R.string.avg_order_value_day), jsonAverage.getString("avg_sum_orders"), true));
         }
         
         if (jsonAverage.has("avg_orders")) {
        	 items.add(new InfoItem(res.getString(R.string.avg_orders_day), jsonAverage.getString("avg_orders")));
         }
         
         if (jsonAverage.has("avg_customers")) {
        	 items.add(new InfoItem(res.getString(R.string.avg_customers_day), jsonAverage.getString("avg_customers")));
         }
         
         if (jsonAverage.has("avg_cust_order")) {
        	 items.add(new InfoItem(res.getString(R.string.avg_order_value_customer), jsonAverage.getString("avg_cust_order"), true));
         }
      }
      catch (JSONException e) {
         e.printStackTrace();
      }
   
      return items;
   }
   
   
   /**
    * The empty gesture callbacks exist only to satisfy OnChartGestureListener; only gesture end
    * and double tap act.
    */
   @Override
   public void onChartGestureStart(MotionEvent me, ChartGesture lastPerformedGesture) {   
   }

   
   /**
    * Any gesture other than a single tap, such as a drag or a zoom, clears the highlighted values;
    * a single tap keeps the current highlight.
    */
   @Override
   public void onChartGestureEnd(MotionEvent me, ChartGesture lastPerformedGesture) {
	   if (lastPerformedGesture == ChartGesture.SINGLE_TAP) return;
	   salesChart.highlightValues(null);
   }
   

   @Override
   public void onChartLongPressed(MotionEvent me) {      
   }
   
   
   /**
    * A double tap resets any zoom or pan so the whole chart fits the view again.
    */
   @Override
   public void onChartDoubleTapped(MotionEvent me) {
	   if (salesChart != null) {
           salesChart.fitScreen();
	   }
   }

   
   @Override
   public void onChartSingleTapped(MotionEvent me) {      
   }

   
   @Override
   public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {      
   }

   
   @Override
   public void onChartScale(MotionEvent me, float scaleX, float scaleY) {      
   }

   
   @Override
   public void onChartTranslate(MotionEvent me, float dX, float dY) {      
   }   
}
