/*
 * Wraps the app's default SharedPreferences in one process-wide instance, created on the first
 * getInstance call with the context returned by MainApp's getAppContext. Each put and remove
 * commits synchronously. The getters fall back to fixed values ("", -1, false) when a key is
 * absent or its stored value cannot be read as that type. The class also stores a per-connection
 * sort choice as JSON, keyed by tag and the current connection id.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.sorting.SortOption;
import com.ixvizo.newdesignassistant.util.Logger;

public class PreferenceController extends Preference {

    SharedPreferences preferences;

    static PreferenceController instance;

    private static Context appContext = null;

    public PreferenceController(Context context) {
        super(context);
        preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
    }

    /**
     * The context is fetched once and kept in a static, and the single instance is built from it
     * on the first call; later calls return that same object.
     */
    public static PreferenceController getInstance() {
        if (appContext == null)
            appContext = MainApp.getInstance().getAppContext();
        if (instance == null)
            instance = new PreferenceController(appContext);

        return instance;
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes to storage before returning and blocks the calling thread; its boolean
        // result is not checked here.
        editor.commit();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A missing key and a stored empty string both come back as "", so use contains or
     * getStringOrNull to tell them apart.
     */
    public String getString(String key) {
        String result = "";
        try {
            result = preferences.getString(key, "");
        } catch (Exception e) {
            ;
        }
        return result;
    }

    /**
     * Returns null only for a missing key; nothing is caught here, so a value stored under another
     * type throws ClassCastException.
     */
    public String getStringOrNull(String key) {
        return preferences.getString(key, null);
    }

    /**
     * -1 stands for a missing key or a value that is not an int, so a stored -1 cannot be told
     * apart from absence; getIntOrDefault lets the caller pick the marker.
     */
    public int getInt(String key) {
        int result = -1;
        try {
            result = preferences.getInt(key, -1);
        } catch (Exception e) {
            ;
        }
        return result;
    }

    /**
     * The primitive result is boxed into Long, so this never returns null; -1 again marks a
     * missing key or wrong type.
     */
    public Long getLong(String key) {
        Long result;
        try {
            result = preferences.getLong(key, -1);
        } catch (Exception ex) {
            result = -1L;
        }
        return result;
    }

    public Boolean getBoolean(String key) {
        Boolean result;
        try {
            result = preferences.getBoolean(key, false);
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * The parameter doubles as the result: for example, getIntOrDefault("x", 5) with no "x" stored
     * returns 5, and a non-int "x" also returns 5.
     */
    public int getIntOrDefault(String key, int defaultValue) {
        try {
            defaultValue = preferences.getInt(key, defaultValue);
        } catch (Exception e) {
            ;
        }
        return defaultValue;
    }

    public void saveSorting(String tag, SortOption option) {
        com.google.gson.Gson s = new com.google.gson.Gson();
        String itemStr = s.toJson(option);
        Logger.log("saveSorting - itemStr: " + itemStr);
        // The key joins tag and connection id, e.g. tag "orders" with connection id 3 gives
        // "sort_by_orders_3", so each connection keeps its own sort.
        putString("sort_by_" + tag + "_" + MainApp.getInstance().getCurrentConnection().id, itemStr);
    }

    public SortOption loadSorting(String tag) {
        com.google.gson.Gson s = new com.google.gson.Gson();
        // With nothing saved, getString yields "" and Gson's fromJson returns null for empty
        // input, so callers must expect null.
        return s.fromJson(getString("sort_by_" + tag + "_" + MainApp.getInstance().getCurrentConnection().id), SortOption.class);
    }
}
