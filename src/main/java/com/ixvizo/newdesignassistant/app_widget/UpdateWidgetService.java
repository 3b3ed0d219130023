/*
 * Started service that draws one home screen widget. It loads the widget's language, store and
 * settings from a per-widget preferences file, requests store stats for the chosen date period and
 * caches the JSON reply in a private file. It then renders the cached numbers and binds the
 * widget's click intents. The shared fields widgetId and connectionConfig carry the current widget
 * through updateWidget, renderWidget, bindClickIntents and readLastData, so updateWidget must set
 * them first. A per-widget loading flag in widgetStates is set by startLoading and cleared by
 * renderWidget; it toggles the progress bar and blocks overlapping fetches.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.connection.ApiClient;
import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.ConnectionSettings;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.database.StoreDao;
import com.ixvizo.newdesignassistant.util.AppUtils;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;
import com.ixvizo.newdesignassistant.util.Logger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes one widget per intent, one intent at a time on the IntentService worker thread, so the
 * blocking network call and file I/O stay off the main thread.
 */
public class UpdateWidgetService extends IntentService {
	
	/**
	 * Keyed by widget id. A widget whose entry has loading == true is mid-refresh, and
	 * updateWidget will not start a second request for it.
	 */
	private HashMap<Integer, WidgetState> widgetStates = new HashMap<Integer, WidgetState>();
	/**
	 * The service itself serves as the Context for preferences, files and resources.
	 */
	private Context context = this;
	/**
	 * The widget being handled for the current intent. The helper methods below read it instead of
	 * taking a parameter.
	 */
	private int widgetId = 0;
	/**
	 * The cache file name is this prefix, the widget id and the store id, and updateWidget and
	 * readLastData build it the same way.
	 */
	final String lastDataPrefix = "widget_last_data";
	
	private Timer refreshTimer = null;
	
	/**
	 * Only updateWidget's branch for a valid widget id assigns this. On other calls it keeps its
	 * previous value, which is null until the first assignment.
	 */
	String connectionConfig;

	public UpdateWidgetService() {
		// Names the worker thread that handles each queued intent in turn.
		super("UpdateWidgetServiceMain");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try{
			// 0 means no widget id was passed. updateWidget then skips loading but still renders
			// and binds the click intents.
			int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			// The provider puts the id under "appWidgetId", the same key as EXTRA_APPWIDGET_ID.
			updateWidget(widgetId);				
		}catch(Exception ex){
			// An exception ends only this intent's work, and the next queued intent still runs.
			ex.printStackTrace();
		}	
	}
	
	public void updateWidget(int wId){
		this.widgetId = wId;
		// This one RemoteViews collects the title, the figures and the click bindings.
		// bindClickIntents pushes it once at the end.
		RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_layout);
		int errorCode = 0;

		if(this.widgetId!=AppWidgetManager.INVALID_APPWIDGET_ID){	
			String lang = Resources.getSystem().getConfiguration().locale.getLanguage();
			// "auto_select" falls back to the system language. A value such as "pt_BR" is split
			// into language and country below.
			lang = PreferenceManager.getDefaultSharedPreferences(this.context).getString("Lang", "auto_select");
			if(lang.equals("auto_select"))
				lang = Resources.getSystem().getConfiguration().locale.getLanguage();
			// Example: "de" gives Locale("de"), and "pt_BR" gives Locale("pt", "BR") in the branch
			// below.
			Locale loc = new Locale(lang);
			if(lang.contains("_")){
				String[] lang_arr = lang.split("_");
				if(lang_arr[0]!=null && lang_arr[1]!=null){
					loc = new Locale(lang_arr[0], lang_arr[1]);
				}
			}
			// Setting both the default locale and the resource configuration makes the error text
			// and the dates_period array resolve in the chosen language.
			Locale.setDefault(loc);
			Configuration config = new Configuration();
			config.locale = loc;
			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
			// Each widget has its own preferences file, for example "Widget_Prefs_12" for widget
			// 12.
			SharedPreferences prefs = context.getSharedPreferences("Widget_Prefs_" + String.valueOf(widgetId), Context.MODE_PRIVATE);		
			// Holds the store id as a string. It is parsed for the StoreDao lookup and also used
			// in the statuses key and the cache file name.
			connectionConfig = prefs.getString("widget_conn_config", null);
			String lastOrderId = prefs.getString("last_order_id", "0");
		
			// no connection configured for this widget
			if (connectionConfig == null || connectionConfig.equals("")) {
				// A nonzero code skips the request, and renderWidget shows ErrorNotifier's message
				// for it instead of the period label.
				errorCode = 1555561;				
			}
			
			if(errorCode==0){
				ConnectionSettings conn_config = null;
				try{
					StoreDao connDb = new StoreDao(context);
					connDb.migrateLegacyDatabase();
					// AppUtils.parseInt turns the stored string, for example "3", into the store
					// id. An exception thrown here or during migration leaves conn_config null.
					conn_config = connDb.getStore(AppUtils.parseInt(connectionConfig));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returns without rendering or binding clicks, so the widget keeps whatever it
				// showed before.
				if(conn_config == null) 
					return;
				
				// If no title was saved, the widget title falls back to the store's username.
				remoteViews.setTextViewText(R.id.config_name, prefs.getString("widget_title", conn_config.username));
				
				WidgetState connState = getWidgetState();					
				// A request starts only when no refresh is already marked in progress.
				// startLoading sets the mark and renderWidget clears it.
				if(connState == null || !connState.loading){
					// A new state object replaces any finished state for this widget.
					connState = new WidgetState(widgetId);
					widgetStates.put(widgetId, connState);
					// startLoading reads the entry put just above, so this order is required. It
					// also shows the progress bar right away.
					startLoading();
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				    Date date = new Date();
				    sdf.format(date);
			        RequestParams params = new RequestParams();
			        params.setParam("call_function", "get_store_stats");
			        params.setParam("data_for_widget", "1");
			        // This is an index into R.array.dates_period, and renderWidget reads the same
			        // index to label the period.
			        int datePeriod = prefs.getInt("widget_date_period", 0);
			        // The returned map's date_from and date_to values become stats_from and
			        // stats_to.
			        HashMap<String, String> dateRange = new DatePeriodHelper().getDateRange(datePeriod, context, null);
			        params.setParam("stats_from", dateRange.get("date_from"));
			        params.setParam("stats_to", dateRange.get("date_to"));
			        
			        // WidgetAddPreferences writes this key into the same per-widget file. An empty
			        // value sends no statuses filter.
			        String orders_statuses = prefs.getString("orders_statuses_" + connectionConfig, "");
			        if(orders_statuses.length() > 0){
			        	params.setParam("statuses", orders_statuses);
			        }
					
					// Taken before the request, so the stored last_update is the time the fetch
					// started.
					date = new Date();
					DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
					DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context); 
					String dateStr = dateFormat.format(date);
					String timeStr = timeFormat.format(date);
					
					ApiClient apiClient = new ApiClient();
					apiClient.setConfig(conn_config);
					// The store settings and request parameters must both be set before execute.
					apiClient.updateRequestParams(params);
					apiClient.setShowDialog(false);
					// execute returns its result directly, so the request runs on this worker
					// thread and updateWidget waits for it.
					ConnectionError errorResult = apiClient.execute();
					JSONObject json = errorResult.payload;
								
					// From here on, errorCode holds the request's code, and renderWidget turns a
					// positive code into a message.
					errorCode = errorResult.errorCode;
					Logger.log("errorCode: " + errorCode);
					
					// A failure reported only as text comes with code 0 and no payload.
					if(errorCode==0 && json != null){
						try {
							// Stored inside the cached JSON, so renderWidget later shows the fetch
							// time rather than the render time.
							json.putOpt("last_update", dateStr + " " + timeStr);	
						} catch (JSONException e) {
							e.printStackTrace();
						}																
						try {						 
								// The file name is per widget and store: widget 12 with store 3
								// gives "widget_last_data_12_3". MODE_PRIVATE replaces the
								// previous contents.
								OutputStreamWriter outputStreamWriter = 
									new OutputStreamWriter(openFileOutput(lastDataPrefix + "_" + widgetId + "_" + connectionConfig, Context.MODE_PRIVATE));
							// The reply is written as one JSON document, which readLastData reads
							// back whole.
							outputStreamWriter.write(json.toString());
							outputStreamWriter.close();
						}catch (FileNotFoundException e) {		
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();	
						}											
					}
				}
			}
		}
		
		// Runs on error too, so the last cached numbers stay visible next to the error message.
		renderWidget(remoteViews, errorCode);
		
		bindClickIntents(remoteViews);
	}	

	/**
	 * Returns null when no refresh has been started for the current widgetId.
	 */
	private WidgetState getWidgetState() {
		return widgetStates.get(widgetId);
	}
	
	/**
	 * Requires the entry for widgetId to exist already. If that widget is already marked as
	 * loading, nothing changes.
	 */
	private void startLoading() {
		WidgetState connState = getWidgetState();
		if (!connState.loading) {		    
			connState.loading = true;
			setLoading(true);
		}
	}
	
	/**
	 * While loading, shows the progress bar and hides the refresh button, and does the reverse
	 * afterwards. Each call pushes its own update for widgetId right away.
	 */
	public void setLoading(boolean loading) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		remoteViews.setViewVisibility(R.id.updateWidgetProgressBar, loading ? View.VISIBLE : View.GONE);
		remoteViews.setViewVisibility(R.id.updateWidgetImageButton, !loading ? View.VISIBLE : View.GONE);
		remoteViews.setBoolean(R.id.updateWidgetImageButton, "setEnabled", !loading);
		remoteViews.setBoolean(R.id.updateWidgetProgressBar, "setEnabled", false);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	    appWidgetManager.updateAppWidget(widgetId, remoteViews);
	}

	/**
	 * Fills the figures from the cached JSON when it parses, stores its last_order_id, and picks
	 * either the period label or the error text for errorCode. It then clears the loading mark.
	 * The views are only staged here; bindClickIntents pushes them.
	 */
	public void renderWidget(RemoteViews remoteViews, int errorCode) {
		// Placeholders are shown when no cached data can be read or parsed.
		String countOrders = "-", countCustomers = "-", totalSales = "-.--";
		
		JSONObject lastData = null;
		try {
			String currData = readLastData();
			// An empty read, as from a missing file, gives null, and the placeholders stay.
			lastData = currData != null && currData.length() > 0 ? new JSONObject(currData) : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(lastData != null){
			try{
				Date date = new Date();
				DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
				DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context); 
				String dateStr = dateFormat.format(date);
				String timeStr = timeFormat.format(date);
				String lastUpdate = dateStr + " " + timeStr;
				// Without a stored last_update, the current time is shown.
				remoteViews.setTextViewText(R.id.last_update, lastData.has("last_update") ? lastData.getString("last_update") : lastUpdate);
				// Each figure is optional: a missing key keeps its placeholder, and present values
				// go through htmlToString before they are shown.
				if(lastData.has("count_orders"))
					countOrders = AppUtils.htmlToString(lastData.getString("count_orders"));
				if(lastData.has("count_customers"))
					countCustomers = AppUtils.htmlToString(lastData.getString("count_customers"));
				if(lastData.has("total_sales"))
					totalSales = AppUtils.htmlToString(lastData.getString("total_sales"));
				String lastOrderId = "0";			
				// An empty value is normalised to "0", the same default updateWidget reads from
				// the preferences.
				if(lastData.has("last_order_id")){
					lastOrderId = AppUtils.htmlToString(lastData.getString("last_order_id"));
					if(lastOrderId.equals("")) lastOrderId = "0";					
				}
				// Saved so the next updateWidget run reads the latest order id from this widget's
				// file.
				SharedPreferences.Editor prefs = context.getSharedPreferences("Widget_Prefs_" + String.valueOf(widgetId), Context.MODE_PRIVATE).edit();   
				prefs.putString("last_order_id", lastOrderId);
				prefs.commit();
			}	
			catch(JSONException e){
				e.printStackTrace();
			} 
		}
		
		SharedPreferences prefs = context.getSharedPreferences("Widget_Prefs_" + String.valueOf(widgetId), Context.MODE_PRIVATE);
        // Uses the same default index 0 as the request in updateWidget.
        int datePeriod = prefs.getInt("widget_date_period", 0);
        String datePeriodText;
		// Only a positive code counts as an error. Its message replaces the period label and is
		// drawn in red.
		if(errorCode > 0){
			// ErrorNotifier is built with a null second argument, and the text comes from the code
			// alone.
			datePeriodText = new ErrorNotifier(context, null).getErrorMessage(errorCode);
			remoteViews.setTextColor(R.id.date_period, ContextCompat.getColor(context, R.color.error_red_widget));
		}else{
			// datePeriod must be a valid index into dates_period, or this throws.
			datePeriodText = getResources().getStringArray(R.array.dates_period)[datePeriod];
			remoteViews.setTextColor(R.id.date_period, Color.WHITE);
		}
		remoteViews.setTextViewText(R.id.date_period, datePeriodText);
		remoteViews.setTextViewText(R.id.count_orders, countOrders);
		remoteViews.setTextViewText(R.id.count_customers, countCustomers);
		remoteViews.setTextViewText(R.id.total_sales, totalSales);
		
		WidgetState connState = getWidgetState();		
		// Clearing the mark lets the next intent for this widget fetch again.
		if(connState != null) {
		    connState.loading = false;
		    // setLoading pushes a separate update that swaps the progress bar back to the refresh
		    // button before bindClickIntents sends the final update.
		    setLoading(false);
		}
	}

	/**
	 * Builds broadcast PendingIntents aimed at the provider class for the refresh, settings,
	 * orders and customers actions. It attaches them to the widget's views and then pushes the
	 * finished RemoteViews.
	 */
	private void bindClickIntents(RemoteViews remoteViews) {
		Logger.log("set click - storeConfigId: " + connectionConfig);
		// The provider class is found by name. If it is absent, active stays null and the refresh
		// button gets no click intent.
		String provider_name = getResources().getString(R.string.application_package) + ".app_widget." + "MobileAssistantWidget";
		Intent active;
		try {
			active = new Intent(context, Class.forName(provider_name));			
		} catch (ClassNotFoundException e) {
			active = null;
			e.printStackTrace();
		}
		if (active != null) {
			// The action names must match the ones MobileAssistantWidget.onReceive compares
			// against.
			active.setAction("MobAssistUpdateClick");
			active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			// All PendingIntents share request code widgetId and differ only by action. That is
			// enough to keep them distinct; each one gets its own copy of the intent, so a later
			// action change does not reach an earlier one.
			PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, widgetId, active, 0);
			remoteViews.setOnClickPendingIntent(R.id.updateWidgetImageButton, actionPendingIntent);
		}
		if (active != null) {
			// The copy keeps the widget id extra, so from here on only the action changes.
			active = new Intent(active);
			active.setAction("MobAssistEditClick");
			active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		}
		// With flags 0, an existing PendingIntent that matches the request code and action is
		// returned unchanged, including its old extras.
		PendingIntent configPendingIntent = PendingIntent.getBroadcast(context, widgetId, active, 0);
		remoteViews.setOnClickPendingIntent(R.id.settingsWidgetImageButton, configPendingIntent);
		if (active != null) {
			active = new Intent(active);
			active.setAction("MobAssistOpenOrdersClick");
		}
		PendingIntent ordersPendingIntent = PendingIntent.getBroadcast(context, widgetId, active, 0);
		// The sales and order views all open the orders list.
		remoteViews.setOnClickPendingIntent(R.id.salesLayout, ordersPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.orderLayout, ordersPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.count_orders_bag, ordersPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.count_orders, ordersPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.count_sales_icon, ordersPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.total_sales, ordersPendingIntent);
		if (active != null) {
			active = new Intent(active);
			active.setAction("MobAssistOpenCustomersClick");
		}
		PendingIntent customersPendingIntent = PendingIntent.getBroadcast(context, widgetId, active, 0);
		// These three views open the customers list.
		remoteViews.setOnClickPendingIntent(R.id.count_customers_bag, customersPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.count_customers, customersPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.customerLayout, customersPendingIntent);	
		
		// This single update pushes both the rendered values and the click bindings.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	    appWidgetManager.updateAppWidget(widgetId, remoteViews);		
	}
	
	/**
	 * Returns "" when the cache file is missing or unreadable, and renderWidget treats that as no
	 * data. Lines are joined without separators, which is harmless for one JSON document.
	 */
	private String readLastData(){
	    String ret = "";
	    try {
	        // Opens the same name the fetch step writes to, built from widgetId and
	        // connectionConfig.
	        InputStream inputStream = openFileInput(lastDataPrefix + "_" + widgetId + "_" + connectionConfig);
	        if ( inputStream != null ) {
	            // Decodes with the platform default charset, which is also what the
	            // OutputStreamWriter in updateWidget uses.
	            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	            String receiveString = "";
	            StringBuilder stringBuilder = new StringBuilder();
	            while ( (receiveString = bufferedReader.readLine()) != null ) {
	                stringBuilder.append(receiveString);
	            }
	            inputStream.close();
	            ret = stringBuilder.toString();
	        }
	    }
	    catch (FileNotFoundException e) {}
	    catch (IOException e) {}
	    return ret;
	 }

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so returning null refuses any binding.
		return null;
	}
	
}
