/*
 * Preference screen for app settings, built from the pref_app_settings XML. It keeps the summaries
 * of the language, week-start and three notification-sound preferences in step with the stored
 * values. It enables or disables the notification options to follow push_enable. When the language
 * changes, it reapplies it and asks each home-screen widget's update service to redraw. The change
 * listener is registered in onResume and removed in onStop, so only changes made while the screen
 * is active are handled.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.RingtonePreference;
import android.widget.Toast;

import com.Arastta.MobileAssistant.R;
import com.google.android.gms.analytics.HitBuilders;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.util.CommonSettings;

public class AppSettings extends PreferenceFragment 
	implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Set once a Lang change is seen, and checked in onStop to refresh widgets a second time after
	 * the language has been reapplied.
	 */
	boolean pendingWidgetUpdate = false;
	Context context;
  CheckBoxPreference pushEnable;
  CheckBoxPreference pushVibro;
  CheckBoxPreference pushLight;
  CheckBoxPreference pushSound;

  /**
   * Keys of the sound preferences. Each must be a RingtonePreference in the XML, because the code
   * casts to that type.
   */
  public static String[] soundPreferenceKeys = new String[] {
      "push_sound_new_order",
      "push_sound_order_status_changed",
      "push_sound_new_customer"
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getActivity();
    // Get tracker.
    try {
      MainApp.getInstance().getTracker().setScreenName("App Settings Screen");
      MainApp.getInstance().getTracker().send(new HitBuilders.AppViewBuilder().build());
    } catch (Exception e) { }
    // Set language
    CommonSettings.getInstance().applyLanguage();

    // Inflate preferences layout
    addPreferencesFromResource(R.xml.pref_app_settings);
    // Set summary for Language
    ListPreference langPref = (ListPreference)findPreference("Lang");
    // The summary shows the human-readable entry for the stored value, not the raw value.
    findPreference("Lang").setSummary(langPref.getEntry());
    // Set summary for Week Starts
    ListPreference weekstartsPref = (ListPreference)findPreference("WeekStarts");
    findPreference("WeekStarts").setSummary(weekstartsPref.getEntry());

    for (String key : soundPreferenceKeys) {
      updateRingtoneSummary(key);
    }

    // These fields must be looked up before updateSoundPreferencesEnabled, which reads all four.
    pushEnable = (CheckBoxPreference)findPreference("push_enable");
    pushVibro = (CheckBoxPreference)findPreference("push_vibro");
    pushLight = (CheckBoxPreference)findPreference("push_light");
    pushSound = (CheckBoxPreference)findPreference("push_sound");

    updateSoundPreferencesEnabled();
	}

    @Override
	public void onResume() {
	    super.onResume();
	    // Registering here and unregistering in onStop means preference edits made while the
	    // fragment is stopped are not seen by this listener.
	    getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

	    // Widgets are refreshed on every resume, whether or not anything changed.
	    updateWidgets("Lang");
	}

	@Override
	public void onStop() {
	    super.onStop();
	    getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	    // Update widgets if the language was changed
	    if (pendingWidgetUpdate) {
		    updateWidgets("Lang");
	    }
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
	    // Called for every changed key, so each branch checks for its own key.
	    if (key.equals("Lang")) {
		    // Set language
		    CommonSettings.getInstance().applyLanguage();
		    // Show information Toast message
		    Toast.makeText(context, getResources().getString(R.string.pref_lang_summary), Toast.LENGTH_LONG).show();
		    // Set flag pending update widgets
		    pendingWidgetUpdate = true;
		    // Change summary text for preference
		    ListPreference langPref = (ListPreference)findPreference("Lang");
		    findPreference("Lang").setSummary(langPref.getEntry());
	    }
	    // Change summary text for preference
	    if (key.equals("WeekStarts")) {
	    	ListPreference weekstartsPref = (ListPreference)findPreference("WeekStarts");
	    	findPreference("WeekStarts").setSummary(weekstartsPref.getEntry());
	    }

        if (key.equals("push_enable")) {
          updateSoundPreferencesEnabled();
        }

        // All sound summaries are refreshed after any change, not only when a sound key changed.
        for (String soundKey : soundPreferenceKeys) {
          updateRingtoneSummary(soundKey);
        }
	}
	
	/**
	 * Only the Lang key does anything. The widget provider and update service classes are found by
	 * name: the application_package string plus a fixed suffix. If either class is missing, the
	 * stack trace is printed and that step is skipped. One service start is sent per placed
	 * widget, carrying that widget's id, so three widgets give three startService calls.
	 */
	private void updateWidgets(String key) {
	    if (key.equals("Lang")) {
		    // Set language
		    CommonSettings.getInstance().applyLanguage();
		    // Update widgets
		    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		    String widgetClass = getResources().getString(R.string.application_package) + ".app_widget.MobileAssistantWidget";
		    ComponentName componentName = null;
		    try {
		        componentName = new ComponentName(context, Class.forName(widgetClass));
		    } catch (ClassNotFoundException e) {
		        e.printStackTrace();
		    }
		    if (componentName != null) {
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
		    	for (int widgetId : appWidgetIds) {
		    		String updateService = context.getResources().getString(R.string.application_package) + ".app_widget.UpdateWidgetService";
				    Intent serviceIntent = null;
					try {
						serviceIntent = new Intent(context, Class.forName(updateService));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
			    	if (serviceIntent != null) {
			    		serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			    		context.startService(serviceIntent);
			    	}
		    	}
		    }
	    }
	}

  private void updateSoundPreferencesEnabled() {
    // The three notification checkboxes and all sound pickers are usable only while push_enable is
    // checked.
    boolean enabled = pushEnable.isChecked();
    pushVibro.setEnabled(enabled);
    pushLight.setEnabled(enabled);
    pushSound.setEnabled(enabled);

    for (String soundKey : soundPreferenceKeys) {
      ((RingtonePreference)findPreference(soundKey)).setEnabled(enabled);
    }
  }

  /**
   * Reads the stored ringtone URI string, falling back to the str_default_sound resource, and sets
   * the ringtone's title as the summary. If RingtoneManager returns no ringtone for that URI, the
   * previous summary is kept.
   */
  private void updateRingtoneSummary(String prefKey){
    RingtonePreference pref = (RingtonePreference)findPreference(prefKey);
    String value = getPreferenceManager().getSharedPreferences().getString(pref.getKey(),
            getResources().getString(R.string.str_default_sound));

    Uri uri = Uri.parse(value);
    Ringtone ringtone = RingtoneManager.getRingtone(context, uri);

    if (ringtone != null) {
      pref.setSummary(ringtone.getTitle(context));
    }
  }
}
