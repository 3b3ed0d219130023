/*
 * Drives the home-screen widget end to end under Robolectric. Each test places a widget through
 * the shadow AppWidgetManager, runs the configure activity with that widget id, taps Add, and then
 * runs the update services through TestStore so the views applied to the widget can be read back.
 * setUp adds a fresh store connection, and the helpers share widgetId, so widget, shown and
 * openEditScreen only work after configure has run. Every click is followed by TestStore.settle so
 * queued main-thread work and background loads finish before any assertion. The figures checked
 * depend on the connector's data for the chosen connection, period and status filter, and each
 * widget keeps its choices in a preferences file named after its id.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainActivity;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.OnePaneActivity;
import com.ixvizo.newdesignassistant.TestStore;
import com.ixvizo.newdesignassistant.connection.ConnectionSettings;
import com.ixvizo.newdesignassistant.database.StoreDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import connector.ConnectorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget with Robolectric as the launcher: it places the widget, runs its
 * configure screen and runs the update services the app starts, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * The Robolectric application, used to reach the widget manager and shared preferences and to
     * capture the activities that widget clicks start.
     */
    Application app;
    AppWidgetManager manager;
    /**
     * Connection saved before every test; its id keys the status filter in the widget preferences,
     * and addOutlet copies it.
     */
    ConnectionSettings store;
    /**
     * Assigned by configure and read by every helper that inspects the placed widget; it stays
     * zero until configure runs.
     */
    int widgetId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The configure and edit screens list saved connections, so at least one must exist before
        // a widget is placed.
        store = TestStore.addStore();
        manager = AppWidgetManager.getInstance(app);
    }

    /** Places a widget and opens its configure screen, as the launcher does. */
    ActivityController<WidgetAddPreferences> configure() throws Exception {
        // The shadow manager registers a new widget instance and returns its id; getViewFor later
        // reads the views applied to that id.
        widgetId = shadowOf(manager).createWidget(MobileAssistantWidget.class, R.layout.widget_layout);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // setup runs create, start and resume, so the configure screen reads EXTRA_APPWIDGET_ID
        // just as it would when the launcher opens it.
        ActivityController<WidgetAddPreferences> controller = Robolectric.buildActivity(WidgetAddPreferences.class, intent).setup();
        // Lets the screen finish loading its connections and statuses before the test touches its
        // spinners or buttons.
        TestStore.settle();
        return controller;
    }

    /** Picks the period, taps Add and lets the widget update. */
    void add(WidgetAddPreferences screen, int period) throws Exception {
        ((Spinner) screen.findViewById(R.id.widget_date_period)).setSelection(period);
        // Add must save the choices and return RESULT_OK; that result is asserted before the
        // services run, so a failed save stops the test here and not at a later view check.
        screen.findViewById(R.id.add_widget).performClick();
        TestStore.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The widget figures appear only after the services started by Add have run and pushed
        // their result into the widget views.
        TestStore.runWidgetServices();
    }

    View widget(int viewId) {
        // Reads the views most recently applied to widgetId, so the values reflect the latest
        // update and not the layout defaults.
        return shadowOf(manager).getViewFor(widgetId).findViewById(viewId);
    }

    String shown(View root, int viewId) {
        // Takes an explicit root so the same lookup also works on the edit screen's preview, not
        // only on the placed widget.
        return ((TextView) root.findViewById(viewId)).getText().toString();
    }

    String shown(int viewId) {
        return ((TextView) widget(viewId)).getText().toString();
    }

    /** Taps the widget's settings icon: its edit screen. */
    ActivityController<WidgetEditPreference> openEditScreen() throws Exception {
        // The settings icon fires the widget's pending intent; the activity it starts is only
        // recorded, not run.
        widget(R.id.settingsWidgetImageButton).performClick();
        TestStore.settle();
        // The recorded intent carries the widget's setup, so the edit screen is built from it to
        // get the same extras the launcher would pass.
        Intent edit = shadowOf(app).getNextStartedActivity();
        ActivityController<WidgetEditPreference> controller = Robolectric.buildActivity(WidgetEditPreference.class, edit).setup();
        TestStore.settle();
        return controller;
    }

    /** A second connection to the stand-in, for its "Outlet Store" only (store_id 1). */
    ConnectionSettings addOutlet() {
        // Loads the saved test connection from the database so the copy keeps the same address and
        // login.
        ConnectionSettings outlet = new StoreDao(app).getStore(store.id);
        // The id is cleared before inserting and then replaced with the id insertStore returns, so
        // the test holds the id of the new row and not of the original.
        outlet.id = 0;
        outlet.title = "Outlet";
        // Limiting the copy to a single store gives figures that differ from the default
        // connection's: one order and $83.50 over the last three days.
        outlet.storeGroupId = 1;
        outlet.id = new StoreDao(app).insertStore(outlet);
        return outlet;
    }

    @Test
    public void addedWidgetShowsTheFiguresOfItsStorePeriodAndStatuses() throws Exception {
        ActivityController<WidgetAddPreferences> controller = configure();
        WidgetAddPreferences screen = controller.get();
        // Status filter: clear all, keep "Pending" (code 1), apply.
        screen.findViewById(R.id.btnFilterOrders).performClick();
        TestStore.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // check_all toggles every status row at once; row 0 of the list is the status that the
        // filter button later shows as Pending.
        dialog.findViewById(R.id.check_all).performClick();
        TestStore.settle();
        ListView statuses = dialog.findViewById(R.id.statuses_list);
        statuses.performItemClick(null, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestStore.settle();
        // The pause and resume cycle checks that the chosen filter still labels the button after
        // the screen goes to the background and comes back.
        controller.pause().resume();
        assertEquals("Pending", ((Button) screen.findViewById(R.id.btnFilterOrders)).getText().toString());

        // Spinner position 0 is the period the widget then shows as Today.
        add(screen, 0);

        assertEquals("Test store", shown(R.id.config_name));
        assertEquals("Today", shown(R.id.date_period));
        // With only Pending orders counted, one order and one customer remain; the refresh test,
        // which sets no filter, sees two orders and $191.43 for the same day.
        assertEquals("1", shown(R.id.count_orders));
        assertEquals("1", shown(R.id.count_customers));
        assertEquals("$122.71", shown(R.id.total_sales));
        // The update stores the newest order id it loaded under last_order_id, in the preferences
        // file named after the widget id.
        assertEquals("8", app.getSharedPreferences("Widget_Prefs_" + widgetId, Context.MODE_PRIVATE).getString("last_order_id", ""));
    }

    @Test
    public void refreshButtonLoadsTheFiguresAgain() throws Exception {
        // The connector is stopped before Add so the first load fails and the widget shows dashes;
        // the port is kept so the restarted server answers at the address the saved connection
        // points to.
        int port = TestStore.connector.port();
        TestStore.connector.stop();
        add(configure().get(), 0);
        assertEquals("-", shown(R.id.count_orders));

        TestStore.connector = ConnectorServer.start(port);
        // Tapping refresh only starts the reload; the services run two lines below are what apply
        // the new figures.
        widget(R.id.updateWidgetImageButton).performClick();
        TestStore.settle();
        TestStore.runWidgetServices();

        assertEquals("Today", shown(R.id.date_period));
        // No status filter is set here, so both of today's orders count, against one in the
        // filtered test.
        assertEquals("2", shown(R.id.count_orders));
        assertEquals("$191.43", shown(R.id.total_sales));
    }

    @Test
    public void editScreenChangesOfStoreAndPeriodReachTheWidget() throws Exception {
        // The outlet connection must exist before configure so the edit screen's connection
        // spinner lists it at position 1.
        ConnectionSettings outlet = addOutlet();
        add(configure().get(), 0);

        ActivityController<WidgetEditPreference> controller = openEditScreen();
        WidgetEditPreference screen = controller.get();
        // The edit screen draws a preview of the widget in its own content view; before any change
        // it shows the default connection's Today figures.
        assertEquals("2", shown(screen.findViewById(android.R.id.content), R.id.count_orders));

        ((Spinner) screen.findViewById(R.id.spinnerConn)).setSelection(1);
        // Each spinner change reloads the preview, so the test settles before the next selection.
        TestStore.settle();
        ((Spinner) screen.findViewById(R.id.widget_date_period)).setSelection(1);
        TestStore.settle();
        View preview = screen.findViewById(android.R.id.content);
        assertEquals("Outlet", shown(preview, R.id.config_name));
        // Period position 1 is shown as Last 3 days; with the outlet connection that gives one
        // order and $83.50.
        assertEquals("Last 3 days", shown(preview, R.id.selected_period));
        assertEquals("1", shown(preview, R.id.count_orders));
        assertEquals("$83.50", shown(preview, R.id.total_sales));

        // The placed widget only changes after the edit screen has gone through destroy and the
        // services have run.
        controller.pause().stop().destroy();
        TestStore.runWidgetServices();

        assertEquals("Outlet", shown(R.id.config_name));
        assertEquals("Last 3 days", shown(R.id.date_period));
        assertEquals("1", shown(R.id.count_orders));
        assertEquals("$83.50", shown(R.id.total_sales));
        // The chosen connection is stored as its id in text form under widget_conn_config.
        assertEquals(String.valueOf(outlet.id),
                app.getSharedPreferences("Widget_Prefs_" + widgetId, Context.MODE_PRIVATE).getString("widget_conn_config", ""));
    }

    @Test
    public void tappingTheWidgetOpensTheAppOnItsStoreOrders() throws Exception {
        ConnectionSettings outlet = addOutlet();
        ActivityController<WidgetAddPreferences> controller = configure();
        ((Spinner) controller.get().findViewById(R.id.spinnerConn)).setSelection(1);
        TestStore.settle();
        add(controller.get(), 1);
        assertEquals("Outlet", shown(R.id.config_name));

        // The order area of the widget starts MainActivity, which in turn starts OnePaneActivity;
        // each started intent is captured and built by hand in that order.
        widget(R.id.orderLayout).performClick();
        TestStore.settle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, open).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        OnePaneActivity main = Robolectric.buildActivity(OnePaneActivity.class, next).setup().get();
        TestStore.settle();

        // Opening the app through the widget makes the widget's connection the current one, not
        // the first saved connection.
        assertEquals(outlet.id, MainApp.getInstance().getCurrentConnection().id);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("ordersFragment"));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("ordersFragment").isVisible());
    }

    @Test
    public void editScreenPreviewTapOpensTheAppOnTheWidgetsStore() throws Exception {
        ConnectionSettings outlet = addOutlet();
        ActivityController<WidgetAddPreferences> controller = configure();
        ((Spinner) controller.get().findViewById(R.id.spinnerConn)).setSelection(1);
        TestStore.settle();
        add(controller.get(), 1);

        WidgetEditPreference screen = openEditScreen().get();
        // A tap on the preview's customer count starts the app with the widget's connection and
        // the customers list, then finishes the edit screen.
        screen.findViewById(R.id.count_customers).performClick();

        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(outlet.id, open.getIntExtra("open_connection_id", 0));
        assertEquals("open_customersFragment", open.getStringExtra("open_list"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void statusesSavedWithoutNetworkKeepTheSavedFilter() throws Exception {
        // Widget id 7 is never placed; its preferences file already holds the filter "1" for the
        // test connection before the screen opens.
        SharedPreferences prefs = app.getSharedPreferences("Widget_Prefs_7", Context.MODE_PRIVATE);
        prefs.edit().putString("orders_statuses_" + store.id, "1").commit();
        // With no active network, the statuses screen cannot load the status list from the store.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, OrdersStatuses.class).putExtra("connection_config", store.id).putExtra("widgetId", 7);

        Robolectric.buildActivity(OrdersStatuses.class, intent).setup().get().findViewById(R.id.btnSaveStatuses).performClick();
        // Saving offline must leave the previously stored filter unchanged instead of overwriting
        // it with an empty selection.
        assertEquals("1", prefs.getString("orders_statuses_" + store.id, ""));
    }

    @Test
    public void editScreenOpenedWithoutItsSetupDoesNotCrash() throws Exception {
        // One screen starts with no intent at all and one with the id of a widget that was never
        // configured; the test passes if the full lifecycle of both throws nothing.
        Robolectric.buildActivity(WidgetEditPreference.class).setup().pause().stop().destroy();
        Intent unknownWidget = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 99);
        Robolectric.buildActivity(WidgetEditPreference.class, unknownWidget).setup().pause().stop().destroy();
    }
}
