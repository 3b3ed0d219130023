/*
 * Preference screen for push notification settings: an enable switch, sound, light and vibration
 * checkboxes, and the ringtone choices listed in AppSettings.soundPreferenceKeys. onCreate loads
 * the preference XML, fills each ringtone summary with the chosen sound's title, and enables or
 * disables the dependent options from push_enable. While the screen is resumed, a
 * shared-preference listener keeps the summaries and enabled states current. On finish, the
 * push_enable value goes back to the caller as the enable_push result extra.
 */
package com.ixvizo.newdesignassistant.connection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.Arastta.MobileAssistant.R;
import com.google.android.gms.analytics.HitBuilders;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.preferences.AppCompatPreferenceActivity;
import com.ixvizo.newdesignassistant.preferences.AppSettings;
import com.ixvizo.newdesignassistant.util.CommonSettings;

public class PushSoundSettings extends AppCompatPreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    SharedPreferences prefs;
    CheckBoxPreference pushEnable;
    CheckBoxPreference pushSound;
    CheckBoxPreference pushLight;
    CheckBoxPreference pushVibro;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception from the analytics tracker is swallowed, so the screen still opens if
        // tracking fails.
        try {
            MainApp.getInstance().getTracker().setScreenName("Push Sound Screen");
            MainApp.getInstance().getTracker().send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception e) {}

        CommonSettings.getInstance().applyLanguage();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getResources().getString(R.string.str_push_sound_settings));

        // Inflate the preferences from the XML resource
        addPreferencesFromResource(R.xml.push_sound_settings);

        // prefs must be set before updateRingtoneSummary runs, because that method reads the
        // stored ringtone URIs from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        for (String key : AppSettings.soundPreferenceKeys) {
            updateRingtoneSummary(key);
        }

        // Each of these keys must exist in the XML as a CheckBoxPreference, because
        // updateEnabledStates uses the fields without null checks.
        pushEnable = (CheckBoxPreference) findPreference("push_enable");
        pushVibro = (CheckBoxPreference) findPreference("push_vibro");
        pushLight = (CheckBoxPreference) findPreference("push_light");
        pushSound = (CheckBoxPreference) findPreference("push_sound");

        // Must run after the four lookups above, since it reads pushEnable and sets the other
        // three.
        updateEnabledStates();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set up a listener whenever a key changes
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onStop() {
        // Unregistering here pairs with the registration in onResume.
        super.onStop();

        // Unregister the listener
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // pushEnable's checked state is returned as enable_push with RESULT_OK on every finish,
        // including Back and the up arrow.
        intent.putExtra("enable_push", pushEnable.isChecked());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every ringtone summary is refreshed on any key change, not only for the changed key.
        for (String namePref : AppSettings.soundPreferenceKeys) {
            updateRingtoneSummary(namePref);
        }

        // Only a change to push_enable alters which options are enabled.
        if (key.equals("push_enable")) {
            updateEnabledStates();
        }
    }

    private void updateRingtoneSummary(String key) {
        RingtonePreference pref = (RingtonePreference) findPreference(key);
        // Reads the stored ringtone URI string, falling back to the str_default_sound resource
        // when the key has no value, and resolves it to a Ringtone.
        Ringtone ring = RingtoneManager.getRingtone(this, Uri.parse(prefs.getString(pref.getKey(),
                getResources().getString(R.string.str_default_sound))));

        // getRingtone can return null for a URI it cannot resolve; the summary is then left as it
        // was.
        if (ring != null) {
            pref.setSummary(ring.getTitle(this));
        }
    }

    private void updateEnabledStates() {
        // Every dependent option, including each ringtone preference, follows the push_enable
        // checkbox.
        boolean isEnabled = pushEnable.isChecked();

        pushVibro.setEnabled(isEnabled);
        pushLight.setEnabled(isEnabled);
        pushSound.setEnabled(isEnabled);

        for (String key : AppSettings.soundPreferenceKeys) {
            RingtonePreference pref = (RingtonePreference) findPreference(key);
            pref.setEnabled(isEnabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow, enabled in onCreate, acts like Back, which leads to
            // finish and returns the result.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onIsMultiPane() {
        return isMultiPane(this);
    }

    /**
     * Check if is multipane environment.
     *
     * @param context context.
     * @return boolean
     */
    private static boolean isMultiPane(Context context) {
        // Masks the screen-size bits of the configuration; only the xlarge size class or above
        // counts as multi-pane.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
