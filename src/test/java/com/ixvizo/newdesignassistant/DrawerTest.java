/*
 * Robolectric tests of the phone drawer and of the tablet's section buttons and store menu. They
 * cover switching sections, choosing the current store from the drawer list, opening the edit
 * screen, and deleting the current store on a tablet. Helpers build the one-pane screen, open the
 * drawer without animation, pick menu items and wait out the closing slide, so each assertion sees
 * a settled screen. Stores are seeded before the screen is built, because setup is when it loads
 * them.
 */
package com.ixvizo.newdesignassistant;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.connection.ConnectionConfigActivity;
import com.ixvizo.newdesignassistant.connection.ConnectionSettings;
import com.ixvizo.newdesignassistant.database.StoreDao;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer: sections, the store list and the edit store row. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Set by open; every helper except addSecondStore reads it, so open must run first.
     */
    private OnePaneActivity screen;

    private void open() throws Exception {
        screen = Robolectric.buildActivity(OnePaneActivity.class).setup().get();
        TestStore.settle();
        // false skips the animation, so the drawer counts as open at once.
        screen.drawerLayout.openDrawer(GravityCompat.START, false);
    }

    private boolean shown(String tag) {
        // A tag with no fragment makes findFragmentByTag return null and this call throw, which
        // fails the test instead of returning false.
        return screen.getSupportFragmentManager().findFragmentByTag(tag).isVisible();
    }

    private void pick(int itemId) throws Exception {
        // Reopens the drawer each time, since the previous pick closed it.
        screen.drawerLayout.openDrawer(GravityCompat.START, false);
        ((NavigationView) screen.findViewById(R.id.drawer_menu)).getMenu().performIdentifierAction(itemId, 0);
        // Runs the drawer's closing slide frame by frame (nothing draws here).
        for (int i = 0; i < 50; i++) {
            // 50 steps of 20 ms move the clock on by one second, enough for the slide to end;
            // computeScroll then places the drawer where that time puts it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            screen.drawerLayout.computeScroll();
        }
        // Lets the newly picked section finish loading before anything is asserted.
        TestStore.settle();
    }

    /** The stand-in's store and a copy of it titled "Second store", whose id is returned. */
    private static int addSecondStore() throws Exception {
        StoreDao stores = new StoreDao(RuntimeEnvironment.getApplication());
        // Reads the seeded store back so the copy carries all its connection fields.
        ConnectionSettings copy = stores.getStore(TestStore.addStore().id);
        copy.title = "Second store";
        // The id is reset to -1 before insertion; the value insertStore returns is used as the
        // second store's id.
        copy.id = -1;
        return stores.insertStore(copy);
    }

    private void expandStores() {
        // The header is looked up from the drawer's root view rather than the menu; tapping it
        // toggles the store list, as the next test asserts.
        screen.navigationView.getRootView().findViewById(R.id.connection_header).performClick();
    }

    @Test
    public void switchesSectionsFromTheDrawer() throws Exception {
        TestStore.addStore();
        open();

        // Each pick must change the title and the visible fragment and close the drawer; orders
        // also shows its bottom bar.
        pick(R.id.item_orders);
        assertEquals("Orders", screen.getTitle().toString());
        assertTrue(shown("ordersFragment"));
        assertFalse(shown("dashboardFragment"));
        assertEquals(View.VISIBLE, screen.ordersBottomBar.getVisibility());
        assertFalse(screen.drawerLayout.isDrawerOpen(GravityCompat.START));

        pick(R.id.item_customers);
        assertEquals("Customers", screen.getTitle().toString());
        assertTrue(shown("customersFragment"));
        assertFalse(shown("ordersFragment"));

        pick(R.id.item_products);
        assertEquals("Products", screen.getTitle().toString());
        assertTrue(shown("productsFragment"));

        pick(R.id.item_dashboard);
        assertEquals("Dashboard", screen.getTitle().toString());
        assertTrue(shown("dashboardFragment"));
        // The dashboard shows no bottom bar.
        assertEquals(View.GONE, screen.bottomBar.getVisibility());

        // The store's module is current, so the drawer offers abandoned carts.
        assertTrue(screen.navigationView.getMenu().findItem(R.id.item_abandoned_cart).isVisible());
        pick(R.id.item_abandoned_cart);
        assertEquals("Abandoned carts", screen.getTitle().toString());
        assertTrue(shown("abandonedCartFragment"));
    }

    @Test
    public void picksTheCurrentStoreFromTheList() throws Exception {
        // Two stores: the seeded one at row 0 and "Second store" at row 1.
        int second = addSecondStore();
        open();

        expandStores();
        assertEquals(View.VISIBLE, screen.connectionList.getVisibility());
        // While expanded, the store list takes the place of the section menu.
        assertEquals(View.GONE, screen.navigationView.getVisibility());

        ListView list = screen.connectionList;
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second store; its position and id are both passed as 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(second, MainApp.getInstance().getCurrentConnection().id);
        // The choice is kept in memory and also in preferences under current_connection.
        assertEquals(second, new PreferenceController(screen).getInt("current_connection"));
        assertEquals("Second store", screen.connectionTitleView.getText().toString());

        // Closing the drawer folds the list away and reloads the sections for that store.
        screen.drawerLayout.closeDrawer(GravityCompat.START, false);
        TestStore.settle();
        // currentConnectionId follows the new store only after the drawer has closed and the
        // sections have reloaded.
        assertEquals(second, screen.currentConnectionId);
        assertEquals(View.VISIBLE, screen.navigationView.getVisibility());
    }

    /** Adding and deleting a store from these rows are tested with the connection screen (ConnectionJobsTest). */
    @Test
    public void editRowOpensTheConnectionScreen() throws Exception {
        TestStore.addStore();
        open();
        expandStores();

        // The edit row exists only once the store list has been expanded.
        screen.findViewById(R.id.conn_item_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ConnectionConfigActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("edit_connection", edit.intent.getAction());
        // 2223 with edit_connection is the edit request, unlike 2224 for adding.
        assertEquals(2223, edit.requestCode);
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletSectionsAndStoreMenu() throws Exception {
        TestStore.addStore();
        // Under the large qualifier the tablet screen is used, and its section buttons take the
        // drawer's place.
        TwoPaneActivity tablet = Robolectric.buildActivity(TwoPaneActivity.class).setup().get();
        TestStore.settle();

        tablet.findViewById(R.id.md_customers).performClick();
        TestStore.settle();
        assertEquals("Customers", tablet.titleView.getText().toString());
        assertTrue(tablet.getSupportFragmentManager().findFragmentByTag("customersFragment").isVisible());
        // The chosen section's button is marked as selected.
        assertTrue(tablet.findViewById(R.id.md_customers).isSelected());

        // Shown because the seeded store's module is current, as on the phone.
        assertEquals(View.VISIBLE, tablet.findViewById(R.id.md_abandoned_carts).getVisibility());
        tablet.findViewById(R.id.md_abandoned_carts).performClick();
        TestStore.settle();
        assertTrue(tablet.getSupportFragmentManager().findFragmentByTag("abandonedCartFragment").isVisible());

        tablet.findViewById(R.id.md_app_icon).performClick();
        // The store menu comes from showDrawerMenu on the app icon; the test calls it directly to
        // reach the add item.
        tablet.showDrawerMenu(tablet.appIcon).getMenu().performIdentifierAction(R.id.add_new, 0);
        ShadowActivity.IntentForResult add = shadowOf(tablet).getNextStartedActivityForResult();
        assertEquals(ConnectionConfigActivity.class.getName(), add.intent.getComponent().getClassName());
        // Adding from the tablet menu uses the same request code as the phone's add dialog.
        assertEquals(2224, add.requestCode);
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletDeleteMovesToTheNextStore() throws Exception {
        int second = addSecondStore();
        TwoPaneActivity tablet = Robolectric.buildActivity(TwoPaneActivity.class).setup().get();
        TestStore.settle();

        // Deleting the current store asks for confirmation before anything is removed.
        tablet.showDrawerMenu(tablet.appIcon).getMenu().performIdentifierAction(R.id.delete_current, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second of main-looper time lets the deletion and the move to the remaining store run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestStore.settle();
        // The store left becomes current and the dashboard loads it.
        assertEquals(second, MainApp.getInstance().getCurrentConnection().id);
        assertEquals("Second store", tablet.connectionTitleView.getText().toString());
        // The dashboard's order count is reloaded for the store that is now current.
        assertEquals("2", ((TextView) tablet.findViewById(R.id.tvOrdersNumber)).getText().toString());
    }
}
