// Stand-in for GCM InstanceID (play-services-iid), which no registry serves: the push token for this install is a
// random token created once and kept in the app's SharedPreferences until deleteInstanceID().
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {

    private static final String PREFS_NAME = "instance_id_standin";
    private static final String KEY_TOKEN = "token";
    private static final Object LOCK = new Object();

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        Context app = context.getApplicationContext();
        return new InstanceID(app != null ? app : context);
    }

    /** The token for this install; the same on every call until deleteInstanceID(). */
    public String getToken(String senderId, String scope, Bundle extras) throws IOException {
        // senderId, scope and extras are ignored, so every sender and scope gets the same locally
        // made token; GCM's InstanceID fetches a token for each sender and scope over the network.
        synchronized (LOCK) {
            SharedPreferences prefs = prefs();
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = newToken();
                if (!prefs.edit().putString(KEY_TOKEN, token).commit()) {
                    throw new IOException("Could not store the token");
                }
            }
            return token;
        }
    }

    /** Drops the token; the next getToken gives a new one. */
    public void deleteInstanceID() throws IOException {
        synchronized (LOCK) {
            if (!prefs().edit().remove(KEY_TOKEN).commit()) {
                throw new IOException("Could not delete the token");
            }
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String newToken() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
