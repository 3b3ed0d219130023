/*
 * The push token lives in default shared preferences, and each call to a store runs in an async
 * task that is given this helper. updateConnection is the entry point after a connection is saved.
 * With a stored token it sends the settings at once; otherwise it starts RegisterTask with the
 * connection id. saveRegistrationIdFor takes a token together with a connection id, stores the
 * token and reloads that store from StoreDao before sending. unregister and clearData only start
 * their tasks.
 */
package com.ixvizo.newdesignassistant.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixvizo.newdesignassistant.connection.ConnectionSettings;
import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.util.AppUtils;

/**
 * Keeps this device's push token (default prefs "registration_id" and "appVersion") and tells the
 * stores about it: the push settings of a connection after it is saved, their removal when it is
 * deleted, and the token's removal when the app data is reset.
 */
public class GcmHelper {
    /** Project number of the push sender; the token service stand-in only labels tokens with it. */
    private static final String SENDER_ID = "000000000000";

    /**
     * Context for all preference reads and writes here, except the two-argument save, and for the
     * StoreDao lookup.
     */
    public final Context context;

    public GcmHelper(Context context) {
        this.context = context;
    }

    public static String getSenderId() {
        return SENDER_ID;
    }

    /**
     * Null becomes empty and surrounding whitespace is dropped, so " abc\n" gives "abc".
     */
    public static String normalizeToken(String token) {
        return token == null ? "" : token.trim();
    }

    public String getRegistrationId() {
        // Returns an empty string when no token was saved; updateConnection takes that to mean
        // there is no token yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("registration_id", "");
    }

    public void saveRegistrationId(String token) {
        saveRegistrationId(context, token);
    }

    /**
     * Writes the app version code next to the token on every save; commit writes synchronously,
     * not in the background as apply does.
     */
    public void saveRegistrationId(Context context, String token) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("registration_id", token);
        editor.putInt("appVersion", AppUtils.getAppVersionCode(context));
        editor.commit();
    }

    /**
     * Saves a token fetched for the connection with this id and sends that connection's push
     * settings with it.
     */
    public void saveRegistrationIdFor(int connectionId, String token) {
        saveRegistrationId(token);
        // The store is read again by id; if it was deleted in the meantime, the token is still
        // saved but nothing is sent.
        ConnectionSettings connection = new com.ixvizo.newdesignassistant.database.StoreDao(context).getStore(connectionId);
        if (connection != null) {
            sendPushSettings(connection, token);
        }
    }

    /**
     * Sends the connection's push settings to its store. Without a token yet, one is fetched first
     * (when register is set), and the settings follow once it arrives.
     */
    public void updateConnection(ConnectionSettings connection, boolean register) {
        String token = getRegistrationId();
        // With no token and register false, nothing is sent at all.
        if (token.isEmpty()) {
            if (register) {
                new RegisterTask(this, connection.id).execute();
            }
        } else {
            sendPushSettings(connection, token);
        }
    }

    private void sendPushSettings(ConnectionSettings connection, String token) {
        RequestParams request = new RequestParams();
        // The flags go as "true" or "false" text through String.valueOf, and the status list goes
        // as stored, such as "-1" when the status checkbox was checked with an empty value.
        request.setParam("call_function", "push_notification_settings");
        request.setParam("registration_id", token);
        request.setParam("app_connection_id", String.valueOf(connection.id));
        request.setParam("push_new_order", String.valueOf(connection.pushNewOrder));
        request.setParam("push_new_customer", String.valueOf(connection.pushNewCustomer));
        request.setParam("push_order_statuses", connection.pushStatuses);
        // Sending is asynchronous, so this returns before the store answers.
        new SendRequestTask(this, connection, token, request).execute();
    }

    /**
     * Asks the current store to drop this device's push settings.
     */
    public void unregister() {
        new DeleteRegIdTask(this).execute();
    }

    /**
     * Drops the push token itself, with the stored id.
     */
    public void clearData() {
        new UnregisterTask(this).execute();
    }
}
