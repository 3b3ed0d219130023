/*
 * Activity that edits an existing home-screen widget, showing a preview of the widget's store
 * statistics with controls for the store, title, date period and order-status filter. onCreate
 * opens the per-widget preferences file "Widget_Prefs_<id>", loads the chosen store and wires the
 * controls, then calls bindViews, which resets the tiles and starts loadStats. displayStats
 * renders the preview from a cached JSON file. The receivers and the filter result path (onResult)
 * call bindViews again, and onDestroy starts the update service so the real widget is redrawn.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.connection.ConnectionSettings;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.connection.ResultCallback;
import com.ixvizo.newdesignassistant.connection.StoreListItem;
import com.ixvizo.newdesignassistant.database.StoreDao;
import com.ixvizo.newdesignassistant.database.StoreStatusDao;
import com.ixvizo.newdesignassistant.util.AppUtils;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;
import com.ixvizo.newdesignassistant.widgets.NamedValue;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetEditPreference extends AppCompatActivity implements ResultCallback {
	TextView customersCountView;
	TextView ordersCountView;
	TextView lastUpdateView;
	TextView salesTotalView;
	ImageButton updateButton;
	ProgressBar progressBar;
	Context context;
	public Activity activity;
	Spinner periodSpinner;
	TextView periodView;
	TextView configNameView;
	/**
	 * Store id read from "widget_conn_config"; 0 means no store, and loadStats does nothing while
	 * this is 0 or below.
	 */
	int connectionId = 0;
	/**
	 * Widget being edited, taken from EXTRA_APPWIDGET_ID. It names both the preferences file and
	 * the cached data file.
	 */
	int appWidgetId = 0;
	StoreDao connectionDb;
	Button statusFilterButton;
	EditText titleEdit;
	/**
	 * Per-widget preferences "Widget_Prefs_<appWidgetId>", opened in onCreate and read by
	 * loadStats, onResult and refreshStatusFilterLabel.
	 */
	SharedPreferences prefs;
	/**
	 * Prefix of the cached data file. readLastData appends "_<appWidgetId>_<connectionId>", giving
	 * for example "widget_last_data_7_3" for widget 7 and store 3.
	 */
	final String lastDataPrefix = "widget_last_data";
	/**
	 * Last stats task started, kept so loadStats can avoid starting another while this one runs.
	 */
	LoadDataTask statsTask;
	/**
	 * Error number shown by displayStats when it is above 0; bindViews resets it to 0 before each
	 * load.
	 */
	int errorCode = 0;
	ConnectionSettings connection = null;
	/**
	 * Set only in onCreate when a store was found; null means the connectivity receiver was never
	 * registered.
	 */
	BroadcastReceiver statusReceiver;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		context = this;
		activity = this;
		Bundle extras = getIntent().getExtras();
		
		// Without extras nothing is set up, not even the layout.
		if( extras != null ) {
			 // Localization
				SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
				// The language comes from the app setting "Lang". "auto_select" falls back to the
				// system language, and a value such as "pt_BR" is split into language "pt" and
				// country "BR". The locale becomes the process default and is applied to this
				// context's resources before setContentView, so the layout inflates with the
				// chosen strings.
				Configuration sysConfig = Resources.getSystem().getConfiguration();
				String lang = sysConfig.locale.getLanguage();
				lang = defaultPrefs.getString("Lang", "auto_select");
				if(lang.equals("auto_select")) {
					lang = sysConfig.locale.getLanguage();
				}
			    Locale locale = new Locale(lang); 
			    if(lang.contains("_")) {
			    	String splittedLoc[] = lang.split("_");
			    	if(splittedLoc[0] !=null && splittedLoc[1] !=null) {locale = new Locale(splittedLoc[0],splittedLoc[1]);}
			    }
			    Locale.setDefault(locale); 
			    Configuration config = new Configuration(); 
			    config.locale = locale; 
			    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
			// Localization end
			appWidgetId = extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID );
			// Sends a screen-view hit to analytics; any exception is swallowed, so a tracking
			// failure does not stop the screen from loading.
			try {
				String TRACKING_ID = MainApp.getTrackingId();
				Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(TRACKING_ID);
				tracker.setScreenName("Edit widget");
				HitBuilders.AppViewBuilder b = new HitBuilders.AppViewBuilder();
				tracker.send(b.build());
			} catch (Exception e) {}
			setContentView( R.layout.widget_edit_preference );
			try {
				// The store id is saved as a string, so it is read with getString and then parsed.
				prefs = context.getSharedPreferences( "Widget_Prefs_" + appWidgetId, Context.MODE_PRIVATE );
				connectionId = AppUtils.parseInt(prefs.getString( "widget_conn_config", "0" ));
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				StoreDao storeDao = new StoreDao( context );
				// migrateLegacyDatabase runs before getStore, so the lookup sees migrated data.
				storeDao.migrateLegacyDatabase();
				connection = storeDao.getStore( connectionId );
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Without a stored store, nothing below runs: no receivers, no listeners and no stats
			// load.
			if(connection!=null) {
				LocalBroadcastManager.getInstance(context).
				registerReceiver(localUpdateReceiver, new IntentFilter("update_widget_on_edit_pref"));
				
				// The global receiver, EditConnectionReceiver, listens for the same
				// "update_widget_on_edit_pref" action and for connectivity changes, and reloads
				// only when the network is up.
				IntentFilter filter = new IntentFilter();
				filter.addAction( ConnectivityManager.CONNECTIVITY_ACTION );
				filter.addAction("update_widget_on_edit_pref");
				statusReceiver = new EditConnectionReceiver(this);
				registerReceiver( statusReceiver, filter );
				
				ordersCountView = (TextView) findViewById( R.id.count_orders );
				customersCountView = (TextView) findViewById( R.id.count_customers );
				salesTotalView = (TextView) findViewById( R.id.total_sales );
				statusFilterButton = (Button) findViewById(R.id.btnFilterOrdersEdit);
				titleEdit = (EditText)findViewById(R.id.etWidgetTitleEdit);
				periodSpinner = (Spinner) findViewById( R.id.widget_date_period );
				// Restores the saved period index; displayStats also uses this index into
				// R.array.dates_period.
				periodSpinner.setSelection(prefs.getInt("widget_date_period", 0));
				periodSpinner.setOnItemSelectedListener(new WidgetDatePeriodListener(this));
				titleEdit.addTextChangedListener(new TitleTextWatcher(this));
				connectionDb = new StoreDao(context);
				connectionDb.migrateLegacyDatabase();
				
				ArrayList<StoreListItem> connections = connectionDb.getStores();
				
				// Spinner entries follow the order of getStores, and the index of the stored id is
				// remembered. For example, stores with ids 2, 5 and 9 and a connectionId of 5 give
				// selectedIndex 1; an unknown id leaves the first entry selected.
				int i = 0;
				int selectedIndex = 0;
				NamedValue[] namedConnections = new NamedValue[connections.size()];
				for(StoreListItem connService : connections) {
					namedConnections[i] = new NamedValue(connService.getTitle(), connService.getId());
					if(connectionId == connService.getId()) {
						selectedIndex = i;
					}
					i++;
				}
				Spinner spinner = (Spinner) findViewById(R.id.spinnerConn);
					
					ArrayAdapter<NamedValue> adapter = new ArrayAdapter<NamedValue>(this, android.R.layout.simple_spinner_item, namedConnections);

					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(adapter);
					spinner.setSelection(selectedIndex);
					spinner.setOnItemSelectedListener(new WidgetConnectionListener(this, namedConnections));
					// bindViews sets listeners on the count views found above and reads the prefs
					// opened earlier, so it must run after both.
					bindViews();
				Button statusBtn = (Button) findViewById(R.id.btnFilterOrdersEdit);
				statusBtn.setOnClickListener( filterClickListener );
			}
		}
	}
	
	/**
	 * Created during construction, before onCreate, with this activity as its target.
	 */
	private View.OnClickListener filterClickListener = new OrdersStatusesClickListener(this);
	
	
	private BroadcastReceiver localUpdateReceiver = new ConnectionChangeReceiver(this);
	
	
	@Override
	public void onResult(String result) {
		// A result of "-1" is stored as "". With an empty value, loadStats sends no "statuses"
		// parameter and the label shows the "all" string.
		if(result.equals("-1")) {
			result="";
		}
		// Stored per store under "orders_statuses_<connectionId>", so each store keeps its own
		// filter within this widget's preferences.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("orders_statuses_"+String.valueOf(connectionId), result);
		editor.commit();
		
		if(result != null && result.length() > 0 && !result.equals("-1")) {
			String statusText = buildStatusLabel(result);
			statusFilterButton.setText(statusText);
		} else {
			statusFilterButton.setText(getString(R.string.wg_all));
		}
		
		// Reloads the preview so the new filter takes effect.
		bindViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The button is only found in onCreate when a store exists, so without one the label
		// refresh is skipped.
		if (statusFilterButton != null) {
			refreshStatusFilterLabel();
		}
	}

	public View.OnClickListener updateClickListener = new RefreshClickListener(this);
	/**
	 * Shows the progress bar and hides and disables the refresh button while loading (true), and
	 * reverses this when false. The views are looked up on first use, so this works even if
	 * bindViews has not run yet.
	 */
	public void setUpdating( boolean update ) {
		if( updateButton == null ) {
			updateButton = (ImageButton) findViewById( R.id.updateWidgetImageButton );
		}
		if( progressBar == null ) {
		progressBar = (ProgressBar) findViewById( R.id.updateWidgetProgressBar );
		}
		progressBar.setVisibility( update ? View.VISIBLE : View.GONE );
		updateButton.setVisibility( update ? View.GONE : View.VISIBLE );
		updateButton.setEnabled( !update );
		progressBar.setEnabled(false);
	}
	
	/**
	 * Shows the names of the saved filter statuses, or the "all" string when nothing is saved or
	 * the saved value is "-1".
	 */
	final void refreshStatusFilterLabel() {
		String orderStatusString = prefs.getString("orders_statuses_"+String.valueOf(connectionId), "");
		if(orderStatusString.length() > 0 && !orderStatusString.equals("-1")) {
			String statusText = buildStatusLabel(orderStatusString);
			statusFilterButton.setText(statusText);
		} else {
			statusFilterButton.setText(getString(R.string.wg_all));
		}
	}
	
	/**
	 * Placeholders shown until data arrives; displayStats uses the same values for missing fields.
	 */
	private void resetStats() {
		ordersCountView.setText( "-" );
		customersCountView.setText( "-" );
		salesTotalView.setText( "-.--" );
	}
	
	/**
	 * Resets the tiles and the error code, points the stat tiles and labels at editClickListener
	 * and the refresh button at updateClickListener, then starts loadStats. It is called again
	 * from onResult and EditConnectionReceiver, and each call simply reassigns the listeners.
	 */
	final void bindViews() {
		resetStats();
		errorCode = 0;
		 
		configNameView = (TextView) findViewById( R.id.config_name );
		configNameView.setOnClickListener(editClickListener);
		
		updateButton = (ImageButton) findViewById( R.id.updateWidgetImageButton );
		updateButton.setOnClickListener(updateClickListener);
		
		RelativeLayout newOrdersLayout = (RelativeLayout) findViewById( R.id.newOrdersLayout );
		newOrdersLayout.setOnClickListener(editClickListener);
		
		LinearLayout salesLayout = (LinearLayout) findViewById( R.id.salesLayout );
		salesLayout.setOnClickListener(editClickListener);

		LinearLayout orderLayout = (LinearLayout) findViewById( R.id.orderLayout );
		orderLayout.setOnClickListener(editClickListener);
		
		LinearLayout customerLayout = (LinearLayout) findViewById( R.id.customerLayout );
		customerLayout.setOnClickListener(editClickListener);
		
		LinearLayout connectionLayout = (LinearLayout) findViewById( R.id.storeNameLayout );
		connectionLayout.setOnClickListener(editClickListener);
		
		lastUpdateView = (TextView) findViewById( R.id.last_update );
		lastUpdateView.setOnClickListener(editClickListener);

		ordersCountView.setOnClickListener(editClickListener);
		customersCountView.setOnClickListener(editClickListener);
		salesTotalView.setOnClickListener(editClickListener);
		
		periodView = (TextView) findViewById( R.id.selected_period );
		periodView.setOnClickListener(editClickListener);
		
	
		// Load statistics data from server
		loadStats(); // loads the data from server

	}
	
	public void onConfigurationChanged( Configuration newConfig ) {
	
		super.onConfigurationChanged( newConfig );
	};
	
	
	public View.OnClickListener editClickListener = new OpenAppClickListener(this);

	public void loadStats() {
		// Nothing is requested unless there is both a positive store id and a loaded store.
		if(connectionId <= 0 || connection == null) {
			return;
		}
		
		// The saved title takes priority, with the store's username as the fallback; both the
		// preview label and the title field show the result.
		String configName = prefs.getString( "widget_title", connection.username);
		configNameView.setText( configName);
		titleEdit.setText(configName);
		
		
		SimpleDateFormat dateFormatter = new SimpleDateFormat( "MM/dd/yyyy" );
		dateFormatter.format( new Date() );
		
		// The request sends call_function "get_store_stats" and data_for_widget "1", plus a
		// stats_from/stats_to range that DatePeriodHelper derives from the saved period index.
		String method = "get_store_stats";
		RequestParams params = new RequestParams();
		params.setParam("call_function", method);
		params.setParam("data_for_widget", "1");
		int selectedPeriod = prefs.getInt("widget_date_period", 0);
		DatePeriodHelper dateHelper = new DatePeriodHelper();
		
		HashMap<String, String> dates = dateHelper.getDateRange(selectedPeriod, context, activity);
		
		params.setParam("stats_from", dates.get("date_from"));
		params.setParam("stats_to", dates.get("date_to"));
		String ordersStatuses = prefs.getString("orders_statuses_"+String.valueOf(connectionId), "");
		if(ordersStatuses.length()>0) {
			params.setParam("statuses", ordersStatuses);
		}
		// The AsyncTask status name is compared as a string. A task that is still RUNNING is left
		// alone and no new one starts, while a PENDING or FINISHED task is replaced.
		if(statsTask == null || !statsTask.getStatus().toString().equals("RUNNING")) {
			
			statsTask = new LoadDataTask( this, context );
			statsTask.execute(params);
		}
	}
	
	/**
	 * Loads the statuses saved for this store and keeps those whose code
	 * AppUtils.containsInPipeList finds in result, joining their names with ", ". For example,
	 * with codes for "Pending" and "Complete" both found, the loop builds "Pending, Complete, "
	 * and the substring drops the last two characters. Returns null when the store has no statuses
	 * or result is null, empty or "-1", and "" when nothing matches.
	 */
	public String buildStatusLabel(String result) {
		StoreStatusDao orderStatusesDao = new StoreStatusDao(context);
		List<ContentValues> statusList = orderStatusesDao.getStoreStatuses(connection.id);
		String outResult = "";
		if(statusList != null && statusList.size() > 0 && result != null && result.length() >0 && !result.equals("-1")) {
			for(int i=0; i< statusList.size(); i++) {
				ContentValues statusValues = statusList.get(i);
				if(AppUtils.containsInPipeList(statusValues.get("code").toString(), result))  {
					outResult += statusValues.get("name").toString() + ", ";
				}
			}
			if(outResult.length()>0)
			outResult = outResult.substring(0,outResult.length()-2);
		} else {
			outResult = null;
		}
		
		return outResult;
	}

	public void displayStats() {

		JSONObject jsonReturn = null;
		// readLastData returns "" when the cache file is missing, and new JSONObject("") throws.
		// jsonReturn then stays null, and the dashes below are shown.
		try {
			jsonReturn = new JSONObject(readLastData());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String numOrders = "-";
		String numCustomers = "-";
		String totalSales = "-.--";
		if(jsonReturn!=null && jsonReturn.length()>0) {
			try {
				Date currentDate = new Date();
				java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(context);
				java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);        
				String today = df.format(currentDate);
				String time = tf.format(currentDate);
				today += " "+time;
				
				// A missing "last_update" falls back to the current moment, formatted with the
				// device's date and time formats.
				String  last_update = (jsonReturn.has("last_update"))
						? jsonReturn.getString( "last_update" ) : today;
						lastUpdateView.setText( last_update);

				numOrders = (jsonReturn.has("count_orders"))
						? AppUtils.htmlToString(jsonReturn.getString( "count_orders" )) : "-";
						numCustomers = (jsonReturn.has("count_customers"))
								? AppUtils.htmlToString(jsonReturn.getString( "count_customers" )) : "-";
						totalSales = (jsonReturn.has("total_sales"))
								? AppUtils.htmlToString(jsonReturn.getString( "total_sales" )) : "-.--";
								// last_order_id is saved into the per-widget prefs, and an empty
								// value is stored as "0".
								String lastOrderId = "0";
								lastOrderId = (jsonReturn.has("last_order_id"))
										? AppUtils.htmlToString(jsonReturn.getString( "last_order_id" )) : "0";
								if(lastOrderId.equals("")) {
									lastOrderId = "0"; 
								}

								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("last_order_id", lastOrderId);
								editor.commit();

								// In this branch, the progress indicator is hidden only after
								// every field has been read; a JSONException above skips this
								// call.
								setUpdating(false);
			} catch( JSONException e ) {
				e.printStackTrace();
			}
		} else {
			setUpdating(false);
			numCustomers = "-";
			numOrders = "-";
			totalSales = "-.--";
		}

		// Opens the same per-widget file again to read the period index.
		SharedPreferences prefs = context.getSharedPreferences( "Widget_Prefs_"
				+ String.valueOf(appWidgetId), Context.MODE_PRIVATE);
		int selectedPeriod = prefs.getInt("widget_date_period", 0);
		
		TextView errorView = (TextView) findViewById( R.id.error_text );
		RelativeLayout errorViewLayout = (RelativeLayout) findViewById( R.id.error_text_layout );
		// A positive errorCode is turned into text by ErrorNotifier and shown in the error strip;
		// otherwise the strip is cleared and hidden.
		if(errorCode > 0) {
			ErrorNotifier errorNotifier = new ErrorNotifier(context, null);
			errorView.setText(errorNotifier.getErrorMessage(errorCode));
			errorViewLayout.setVisibility(View.VISIBLE);
		} else {
			errorView.setText("");
			errorViewLayout.setVisibility(View.GONE);
		}
		
		String[] dates_periods = getResources().getStringArray(R.array.dates_period);
		// The period index must lie within R.array.dates_period; for example, 0 shows the array's
		// first entry.
		String selected_period = dates_periods[selectedPeriod];
		periodView.setText(selected_period);
		
		ordersCountView.setText( numOrders);
		customersCountView.setText( numCustomers);
		salesTotalView.setText( totalSales);
	}
	
	/**
	 * Reads the stored JSON for this widget and store, joining lines with no separator. A missing
	 * or unreadable file yields "".
	 */
	final private String readLastData() {
		String result = "";
		try {
			InputStream stream = openFileInput(lastDataPrefix+"_"+appWidgetId + "_" + connectionId);
			if (stream != null) {
				
				InputStreamReader inputStreamReader = new InputStreamReader(stream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();
				while ((receiveString = bufferedReader.readLine()) != null ) {
					stringBuilder.append(receiveString);
				}
				stream.close();
				result = stringBuilder.toString();
			}
		}
		catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return result;
	}
	
	/**
	 * Asks UpdateWidgetService to redraw this widget so the edits reach the home screen. Both
	 * receivers are unregistered only when they were registered.
	 */
	protected void onDestroy() {
		// The service class name is built as
		// "<application_package>.app_widget.UpdateWidgetService" and resolved by reflection; if
		// the class is missing, no service is started.
		String currentPackage = context.getResources().getString(R.string.application_package);
		String serviceName = currentPackage + ".app_widget.UpdateWidgetService";
		Intent updateService = null;
		try {
			updateService = new Intent(context, Class.forName(serviceName));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if(updateService!=null) {
			// The widget id is passed under the plain key "appWidgetId", not under
			// EXTRA_APPWIDGET_ID.
			updateService.putExtra("appWidgetId", appWidgetId);
			context.startService(updateService);
			if (statusReceiver != null) {
				unregisterReceiver(statusReceiver);
				LocalBroadcastManager.getInstance(context).unregisterReceiver(localUpdateReceiver);
			}
		}

		super.onDestroy();
	}
}
