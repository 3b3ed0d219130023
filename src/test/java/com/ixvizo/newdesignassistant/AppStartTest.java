/*
 * Robolectric tests that start MainActivity from the launcher intent and follow it to the screen
 * it routes to. That is the one-pane screen, or the two-pane screen under the large qualifier. The
 * tests check the screen's title, store name, dashboard fragment and dialogs. Stores are seeded
 * through TestStore or StoreDao before launch, and TestStore.settle runs the work the new screen
 * starts. Without a store, the screen asks to add one and opens the connection screen for a
 * result.
 */
package com.ixvizo.newdesignassistant;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ixvizo.newdesignassistant.connection.ConnectionConfigActivity;
import com.ixvizo.newdesignassistant.connection.ConnectionSettings;
import com.ixvizo.newdesignassistant.database.StoreDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting the app from the launcher: the screen it routes to and what that screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void freshProcess() throws Exception {
        // Runs before each test so cached contexts and the fragment tag from an earlier test
        // cannot leak in.
        FreshProcess.reset();
    }

    /** Starts MainActivity from the launcher intent; returns the intent of the screen it opened. */
    static Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // MainActivity only routes: it must finish itself once it has started the next screen.
        assertTrue(main.isFinishing());
        // Takes one entry from the for-result queue first; the intent returned next is the one the
        // tests check.
        shadowOf(main).getNextStartedActivityForResult();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void opensTheOnePaneScreenWithTheCurrentStore() throws Exception {
        TestStore.addStore();
        Intent next = launch();
        assertEquals(OnePaneActivity.class.getName(), next.getComponent().getClassName());

        // Starts the routed screen with the very intent MainActivity sent, so whatever that intent
        // carries takes effect.
        OnePaneActivity screen = Robolectric.buildActivity(OnePaneActivity.class, next).setup().get();
        TestStore.settle();
        assertEquals("Dashboard", screen.getTitle().toString());
        assertEquals("Test store", screen.connectionTitleView.getText().toString());
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("dashboardFragment"));
        // With a store present, no dialog is created at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(qualifiers = "large")
    public void opensTheTwoPaneScreenOnALargeScreen() throws Exception {
        TestStore.addStore();
        Intent next = launch();
        assertEquals(TwoPaneActivity.class.getName(), next.getComponent().getClassName());

        TwoPaneActivity screen = Robolectric.buildActivity(TwoPaneActivity.class, next).setup().get();
        TestStore.settle();
        assertEquals("Dashboard", screen.titleView.getText().toString());
        assertEquals("Test store", screen.connectionTitleView.getText().toString());
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("dashboardFragment"));
    }

    @Test
    public void withoutAStoreAsksToAddOne() {
        // No store was added, so setup alone brings up the "No store connections" dialog.
        OnePaneActivity screen = Robolectric.buildActivity(OnePaneActivity.class, launch()).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No store connections", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the button's handler gets to start the connection screen.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ConnectionConfigActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals("add_connection", add.intent.getAction());
        // 2224 with the add_connection action is the request to add a store; editing one uses 2223
        // in the drawer tests.
        assertEquals(2224, add.requestCode);
    }

    @Test
    public void opensAStoreSavedWithoutAChoice() {
        // The connection screen saves a new store and makes it current in memory only.
        ConnectionSettings store = new ConnectionSettings();
        store.title = "Saved store";
        store.siteUrl = "shop.example";
        store.username = "admin";
        store.passwordMd5 = "";
        store.orderStatuses = "";
        store.currency = "";
        store.statusColors = "";
        store.pushStatuses = "";
        // The store is inserted directly and no current store is chosen, yet the screen must open
        // it rather than ask to add one.
        new StoreDao(RuntimeEnvironment.getApplication()).insertStore(store);

        OnePaneActivity screen = Robolectric.buildActivity(OnePaneActivity.class, launch()).setup().get();
        assertEquals("Saved store", screen.connectionTitleView.getText().toString());
        // Passes when no dialog exists or when the latest one is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
