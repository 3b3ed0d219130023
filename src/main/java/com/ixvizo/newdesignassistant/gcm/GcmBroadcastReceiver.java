/*
 * Two broadcast actions drive the receiver. A token refresh starts FetchTokenTask with this
 * receiver and the context, and handleRegistrationId stores a token through GcmHelper. A message
 * builds a notification whose PendingIntent opens MainActivity, with extras naming the connection
 * and either the customer or the order to show. Any other action is ignored.
 */
package com.ixvizo.newdesignassistant.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainActivity;
import com.ixvizo.newdesignassistant.util.AppUtils;

/**
 * Receives what the push service delivers: a new token (the token service asks the app to fetch
 * it again) or a message about a new order or customer of a store, shown as a notification that
 * opens the app on that order or customer.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
    /**
     * The incoming action is compared against these strings; an intent with neither action, or
     * with a null action, does nothing.
     */
    static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String ACTION_TOKEN_REFRESH = "com.google.android.gms.iid.InstanceID";
    /**
     * One channel id serves both order and customer notifications.
     */
    private static final String CHANNEL_ID = "store_events";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_TOKEN_REFRESH.equals(intent.getAction())) {
            new FetchTokenTask(this, context).execute();
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            showNotification(context, intent);
        }
    }

    void handleRegistrationId(Context context, String token) {
        // Builds a new GcmHelper on each call; the two-argument save writes to the preferences of
        // the context passed here.
        new GcmHelper(context).saveRegistrationId(context, token);
    }

    private void showNotification(Context context, Intent message) {
        String type = message.getStringExtra("push_notif_type");
        // The connection id arrives as a string and is converted here, so the extra is put as an
        // int.
        int connectionId = AppUtils.parseInt(message.getStringExtra("app_connection_id"));
        // Any other type, including a missing one, is treated as a new order.
        boolean newCustomer = "new_customer".equals(type);

        Intent open = new Intent(context, MainActivity.class);
        open.putExtra("open_connection_id", connectionId);
        if (newCustomer) {
            open.putExtra("open_list", "open_customersFragment");
            open.putExtra("open_customer_id", message.getStringExtra("customer_id"));
        } else {
            open.putExtra("open_list", "open_ordersFragment");
            open.putExtra("open_order_id", message.getStringExtra("order_id"));
        }
        // The clock truncated to int serves as both the PendingIntent request code and the
        // notification id. Each push therefore gets its own notification, and FLAG_UPDATE_CURRENT
        // does not overwrite the order or customer id of an earlier one.
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent pending = PendingIntent.getActivity(context, requestCode, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; creating a channel that already exists is
        // allowed, so this runs on every message.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(newCustomer ? R.string.push_new_customer : R.string.push_new_order))
                .setContentText(message.getStringExtra("message"))
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager.notify(requestCode, builder.build());
    }
}
