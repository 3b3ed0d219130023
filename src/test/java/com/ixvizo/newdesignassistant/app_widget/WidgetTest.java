package com.ixvizo.newdesignassistant.app_widget;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.TestStore;
import com.ixvizo.newdesignassistant.connection.ConnectionSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget with Robolectric as the launcher: it places the widget, runs the
 * configure screen and runs the services the app starts, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    Application app;
    AppWidgetManager manager;
    ConnectionSettings store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = TestStore.addStore();
        manager = AppWidgetManager.getInstance(app);
    }

    /** Places a widget, picks the period on its configure screen and taps Add. */
    int addWidget(int period) throws Exception {
        int id = shadowOf(manager).createWidget(MobileAssistantWidget.class, R.layout.widget_layout);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetAddPreferences screen = Robolectric.buildActivity(WidgetAddPreferences.class, configure).setup().get();
        TestStore.settle();
        ((Spinner) screen.findViewById(R.id.widget_date_period)).setSelection(period);
        screen.findViewById(R.id.add_widget).performClick();
        TestStore.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        runServices();
        return id;
    }

    /** Runs the update services the app asked for. */
    void runServices() throws Exception {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && started.getComponent().getClassName().equals(UpdateWidgetService.class.getName())) {
                Robolectric.buildIntentService(UpdateWidgetService.class, started).create().handleIntent();
            }
        }
        TestStore.settle();
    }

    String shown(int widgetId, int viewId) {
        return ((TextView) shadowOf(manager).getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void addedWidgetShowsTheStoreFiguresForItsPeriod() throws Exception {
        int id = addWidget(0);

        assertEquals("Test store", shown(id, R.id.config_name));
        assertEquals("Today", shown(id, R.id.date_period));
        assertEquals("2", shown(id, R.id.count_orders));
        assertEquals("1", shown(id, R.id.count_customers));
        assertEquals("$191.43", shown(id, R.id.total_sales));
        assertEquals("8", app.getSharedPreferences("Widget_Prefs_" + id, Context.MODE_PRIVATE).getString("last_order_id", ""));
    }
}
