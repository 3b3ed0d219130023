/*
 * Configuration screen for a newly placed app widget: it applies the user's chosen language, lists
 * the saved stores in a spinner and wires listeners that pick a store, open the order-status
 * filter and save the widget. The result is set to RESULT_CANCELED up front, and the activity
 * finishes when there are no stores or no widget id. Status choices come back through onResult and
 * are stored in a preferences file named after the widget id, under a key for the selected
 * connection. buildStatusLabel turns the stored codes into a comma-separated list of status names
 * for the filter button.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.connection.ConnectionSettings;
import com.ixvizo.newdesignassistant.connection.ResultCallback;
import com.ixvizo.newdesignassistant.connection.StoreListItem;
import com.ixvizo.newdesignassistant.database.StoreDao;
import com.ixvizo.newdesignassistant.database.StoreStatusDao;
import com.ixvizo.newdesignassistant.util.AppUtils;
import com.ixvizo.newdesignassistant.widgets.NamedValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WidgetAddPreferences extends AppCompatActivity implements ResultCallback {
		
	Context context;
	EditText titleEdit;
	Spinner dateSpinner;
	Button filterButton;
	int widgetId = 0;
	/**
	 * Read in onResume to choose which connection's status key to show.
	 */
	int connectionId;
	
	String selectedStatuses = "";
	/**
	 * onResult and buildStatusLabel read its id, so it must be set before either runs.
	 */
	ConnectionSettings selectedConnection = null;

	private StoreDao connectionDatabase;	
	private Activity activity;
	private View.OnClickListener filterClickListener = new OrdersStatusesOpenListener(this);
	private View.OnClickListener addClickListener =  new WidgetSaveListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		context = this;
		activity = this;
		connectionDatabase = new StoreDao(context);
		// Runs before getStores so the store list is read after migration.
		connectionDatabase.migrateLegacyDatabase();
		ArrayList<StoreListItem> storeItemsList = connectionDatabase.getStores();
		
		if(storeItemsList.size() > 0){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);			
			String lang = Resources.getSystem().getConfiguration().locale.getLanguage();
			// The "Lang" preference wins; "auto_select" falls back to the system language.
			lang = prefs.getString("Lang", "auto_select");
			if(lang.equals("auto_select"))
				lang = Resources.getSystem().getConfiguration().locale.getLanguage();
			Locale loc = new Locale(lang);
			// A value such as "pt_BR" becomes Locale("pt", "BR"), so the region is kept.
			if(lang.contains("_")){
				String[] lang_arr = lang.split("_");
				if(lang_arr[0]!=null && lang_arr[1]!=null){
					loc = new Locale(lang_arr[0], lang_arr[1]);
				}
			}
			Locale.setDefault(loc);
			Configuration config = new Configuration();
			config.locale = loc;
			// Done before setContentView so the layout inflates with strings for the chosen
			// locale.
			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
			
			Intent intent = getIntent();
			// Set first so the host discards the widget if the user leaves without saving.
			setResult(RESULT_CANCELED, intent);
			Bundle extras = intent.getExtras();
			if (extras != null) {
				widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			}		
			// With no extras widgetId stays 0, which equals INVALID_APPWIDGET_ID, so this also
			// catches a missing id.
			if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
				finish();
			}
			setContentView(R.layout.widget_preferences);	
			titleEdit = (EditText)findViewById(R.id.etWidgetTitle);
			filterButton = (Button)findViewById(R.id.btnFilterOrders);
			dateSpinner = (Spinner)findViewById(R.id.widget_date_period);
			
			// Each entry pairs a store's title, used as the label, with its id. The first
			// store's name pre-fills the title.
			NamedValue nValues[] = new NamedValue[storeItemsList.size()];
			int i = 0;
			for (StoreListItem storeItem : storeItemsList) {
				nValues[i] = new NamedValue(storeItem.getTitle(), storeItem.getId());
				if(i == 0){ 
					titleEdit.setText(storeItem.getTitle());
				}
				i++;				
			}	
			Spinner spinner = (Spinner)findViewById(R.id.spinnerConn);
			ArrayAdapter<NamedValue> adapter = new ArrayAdapter<NamedValue>(this, android.R.layout.simple_spinner_item, nValues);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setSelection(0);
			spinner.setOnItemSelectedListener(new AddConnectionSelectedListener(this, nValues));
			Button addButton = (Button)findViewById(R.id.add_widget);
			addButton.setOnClickListener(addClickListener);
			
			Button filterOrdersButton = (Button)findViewById(R.id.btnFilterOrders);
			filterOrdersButton.setOnClickListener(filterClickListener);
		}else{
			// No stores means there is nothing to attach the widget to, so the screen closes.
			Toast.makeText(getBaseContext(), getString(R.string.wg_err_no_connection), Toast.LENGTH_LONG).show();
			finish();
		}
	}	

	@Override
	protected void onResume() {
		super.onResume();
		// Each widget has its own file, e.g. widget 17 reads "Widget_Prefs_17".
		SharedPreferences prefs = context.getSharedPreferences("Widget_Prefs_" + Integer.toString(widgetId), Context.MODE_PRIVATE);	
		String orderStatuses = prefs.getString("orders_statuses_" + connectionId, "");
		// Empty and "-1" both mean no filter, so the button shows the "all" label.
		if(orderStatuses.length() > 0 && !orderStatuses.equals("-1")){
			String statusText = buildStatusLabel(orderStatuses);
			filterButton.setText(statusText);
		}else{
			filterButton.setText(getString(R.string.wg_all));
		}
	}

	@Override
	public void onResult(String result) {
		// "-1" is stored as an empty string, which onResume also reads as "all".
		if(result.equals("-1")) result = ""; 
		SharedPreferences.Editor prefs = context.getSharedPreferences("Widget_Prefs_" + widgetId, Context.MODE_PRIVATE).edit();
		// Uses the same per-connection key that UpdateWidgetService reads from this widget's
		// preferences.
		prefs.putString("orders_statuses_" + String.valueOf(selectedConnection.id), result);
		// commit writes synchronously, so the saved filter is in place before the label is
		// rebuilt.
		prefs.commit();	
		
		if(result!=null && result.length() > 0 && !result.equals("-1")){
			String statusText = buildStatusLabel(result);
    		filterButton.setText(statusText);
    	}else{
    		filterButton.setText(getString(R.string.wg_all));    		
    	}
	}

	/**
	 * Loads the selected connection's statuses and keeps those whose code
	 * AppUtils.containsInPipeList finds in the value. It returns null when there are no statuses
	 * or the value is empty or "-1", and an empty string when nothing matches.
	 */
	public String buildStatusLabel(String statusStrValue){		
		List<ContentValues> statuses = new StoreStatusDao(context).getStoreStatuses(selectedConnection.id);
		String statusText = null;
		
		if(statuses!=null && statuses.size() > 0 && statusStrValue!=null && statusStrValue.length() > 0 && !statusStrValue.equals("-1")){				
			statusText = "";
			for(int j=0;j<statuses.size();j++){
				ContentValues values = statuses.get(j);
				if(AppUtils.containsInPipeList(values.get("code").toString(), statusStrValue))					
					 statusText += values.get("name").toString() + ", ";
			}							
			// Removes the trailing ", ": "Pending, Shipped, " becomes "Pending, Shipped".
			if(statusText.length() > 0)
				statusText = statusText.substring(0, statusText.length()-2);
		}
		
		return statusText;
	}

}
