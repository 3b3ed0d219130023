/*
 * Checks the push messaging side of the app under Robolectric. Boot and package-replaced
 * broadcasts must fetch a token and save it in the default shared preferences. A received
 * new-order push must post one notification whose tap, through MainActivity, opens OnePaneActivity
 * on the orders section for that order.
 */
package com.ixvizo.newdesignassistant.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceID;
import com.ixvizo.newdesignassistant.MainActivity;
import com.ixvizo.newdesignassistant.OnePaneActivity;
import com.ixvizo.newdesignassistant.TestStore;
import com.ixvizo.newdesignassistant.connection.ConnectionSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The Robolectric application, used both to send broadcasts and to read preferences and the
     * notification manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private String savedToken() {
        // An empty default means a token that was never saved fails the comparison with a fetched
        // token.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("registration_id", "");
    }

    @Test
    public void bootAndUpdateFetchAndSaveTheToken() throws Exception {
        TestStore.addStore();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestStore.settle();
        // The expected value is fetched with the same sender id and scope, so it is the token the
        // broadcast should have saved.
        String token = InstanceID.getInstance(app).getToken(GcmHelper.getSenderId(), "GCM", null);
        assertEquals(token, savedToken());

        // The expected token is fetched anew after the instance ID is deleted, so the
        // package-replaced broadcast must save the current token rather than leave the boot one in
        // place.
        InstanceID.getInstance(app).deleteInstanceID();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        TestStore.settle();
        assertEquals(InstanceID.getInstance(app).getToken(GcmHelper.getSenderId(), "GCM", null), savedToken());
    }

    @Test
    public void newOrderPushOpensThatOrder() throws Exception {
        ConnectionSettings store = TestStore.addStore();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("push_notif_type", "new_order");
        // The push carries the connection id as a string made from the store's id, which ties it
        // to that store.
        push.putExtra("app_connection_id", String.valueOf(store.id));
        push.putExtra("order_id", "5");
        push.putExtra("message", "Order #5");
        app.sendBroadcast(push);
        TestStore.settle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification's content intent must target MainActivity; its saved intent is then
        // replayed below.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // Only create() is run, because MainActivity is expected to forward at once, turning the
        // string extra "5" into an int order id.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).create().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OnePaneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("open_ordersFragment", next.getAction());
        assertEquals(5, next.getIntExtra("open_order_id", 0));
    }
}
