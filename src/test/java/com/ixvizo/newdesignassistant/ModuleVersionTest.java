/*
 * Robolectric tests of the module version check that the one-pane screen runs on start. The
 * reported version is saved to the current store in memory and in the database. Version 0 brings
 * an update dialog whose button opens the install help, and sorting orders then needs module
 * 1.1.0. A bad login shows a toast. The connector's version is set before start, which builds the
 * screen and settles its pending work.
 */
package com.ixvizo.newdesignassistant;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.connection.ConnectionSettings;
import com.ixvizo.newdesignassistant.database.StoreDao;
import com.ixvizo.newdesignassistant.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store module's version at start, the dialog for a too old module, and error toasts. */
@RunWith(RobolectricTestRunner.class)
public class ModuleVersionTest {

    private OnePaneActivity start() throws Exception {
        OnePaneActivity screen = Robolectric.buildActivity(OnePaneActivity.class).setup().get();
        TestStore.settle();
        return screen;
    }

    @Test
    public void startCheckSavesTheModuleVersion() throws Exception {
        int id = TestStore.addStore().id;
        start();
        ConnectionSettings current = MainApp.getInstance().getCurrentConnection();
        ConnectionSettings saved = new StoreDao(RuntimeEnvironment.getApplication()).getStore(id);
        // With no version set on the connector, 20 is what gets saved, both in memory and in the
        // store's database row.
        assertEquals(20, current.moduleVersion);
        assertEquals(20, saved.moduleVersion);
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void tooOldModuleAsksForANewerVersion() throws Exception {
        TestStore.addStore();
        // Set before start so the start check reads version 0.
        TestStore.connector.setModuleVersion("0");
        OnePaneActivity screen = start();
        assertEquals(0, MainApp.getInstance().getCurrentConnection().moduleVersion);
        // Version 0 hides abandoned carts in the drawer.
        assertFalse(screen.navigationView.getMenu().findItem(R.id.item_abandoned_cart).isVisible());

        // The dashboard's call is refused: update dialog; its button opens the instructions.
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please update the connector module on your store.", message(update));
        // The negative button is the one that opens the instructions.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent help = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // Compared with MainApp.installHelpUrl, so the test follows that field rather than a fixed
        // text.
        assertEquals(MainApp.installHelpUrl, help.getDataString());

        // Orders are refused too; once that dialog is closed, sorting them needs module 1.1.0.
        screen.selectPage(1);
        // Page 1 is orders; its refused call brings another dialog, which is cancelled next.
        TestStore.settle();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Sorting checks the saved module version before doing anything else.
        screen.toolbar.getMenu().performIdentifierAction(R.id.action_sorting, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog required = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checked as showing, because an earlier, already closed dialog could otherwise be the
        // latest one.
        assertTrue(required.isShowing());
        assertEquals("This feature requires the store module version 1.1.0 or newer. Please update the module on your store.", message(required));
    }

    @Test
    public void aScreenClosedBeforeItsMessageDoesNotHoldBackTheNextOne() throws Exception {
        TestStore.addStore();
        TestStore.connector.setModuleVersion("0");
        // The user leaves at once, before the dashboard's call is refused; the next start asks again.
        Robolectric.buildActivity(OnePaneActivity.class).setup().get().finish();
        // Settles only after the screen has finished, so the refusal arrives at a closed screen.
        TestStore.settle();
        start();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        // The new screen must show its own dialog and not be held back by the one the closed
        // screen never showed.
        assertTrue(update != null && update.isShowing());
        assertEquals("Please update the connector module on your store.", message(update));
    }

    @Test
    public void connectionErrorShowsAToast() throws Exception {
        ConnectionSettings store = TestStore.addStore();
        // The hash of a different password makes the connector refuse the login.
        store.passwordMd5 = AppUtils.md5("wrong");
        // Saved so the screen picks up the wrong password when it loads the store.
        new StoreDao(RuntimeEnvironment.getApplication()).updateStore(store);
        start();
        // A connection failure is reported as a toast, not as a dialog.
        assertEquals("Authentication failed. Check the login and password. Try a secure (https) connection.", ShadowToast.getTextOfLatestToast());
    }
}
