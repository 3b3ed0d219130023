/*
 * Checks the dashboard page of the main screen against the seeded test store: headline figures,
 * status cards, average tiles and the sales chart for a chosen period or custom date range. It
 * also covers refresh with an outdated and then an accepted module version, the status filter, and
 * navigation from a card or tile to the orders section. Setup opens the activity, waits for
 * loading, finds the dashboard by its fragment tag and selects period 0, which the tests treat as
 * today. The figures are read through text() and cards().
 */
package com.ixvizo.newdesignassistant.dashboard;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.OnePaneActivity;
import com.ixvizo.newdesignassistant.ParentActivity;
import com.ixvizo.newdesignassistant.TestStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.ixvizo.newdesignassistant.TestStore.choosePeriod;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private OnePaneActivity activity;
    /**
     * Found by tag after the first settle, so it is the fragment already attached to the activity.
     */
    private DashboardFragment dashboard;

    @Before
    public void openApp() throws Exception {
        TestStore.addStore();
        activity = Robolectric.buildActivity(OnePaneActivity.class).setup().get();
        TestStore.settle();
        dashboard = (DashboardFragment) activity.getSupportFragmentManager().findFragmentByTag("dashboardFragment");
        choosePeriod(activity, 0);
    }

    /**
     * Reads the text of a view on the dashboard's own layout by id.
     */
    private String text(int id) {
        return ((TextView) dashboard.getView().findViewById(id)).getText().toString();
    }

    /** The status names on the cards, in their order. */
    private List<String> cards() {
        List<String> names = new ArrayList<>();
        // Walks the cards in child order, so the assertions also check the order of the statuses,
        // not just their presence.
        for (int i = 0; i < dashboard.statusLayout.getChildCount(); i++) {
            names.add(((TextView) dashboard.statusLayout.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    @Test
    public void showsTheFiguresOfTheChosenPeriod() throws Exception {
        // Today: two orders, one of them pending, one processing.
        assertEquals("2", text(R.id.tvOrdersNumber));
        assertEquals(Arrays.asList("Pending", "Processing"), cards());

        choosePeriod(activity, 10);
        assertEquals("$759.06", text(R.id.tvTotalRevenue));
        assertEquals("8", text(R.id.tvOrdersNumber));
        assertEquals("5", text(R.id.tvCustomersNumber));
        assertEquals(Arrays.asList("Pending", "Processing", "Shipped", "Complete", "Canceled"), cards());
        // Four average tiles for the full period.
        assertEquals(4, dashboard.averageLayout.getChildCount());
        // The chart's sales line adds up to the period's sales.
        ILineDataSet sales = dashboard.salesChart.getData().getDataSets().get(0);
        float sum = 0;
        // getVal is summed over every entry of the first data set; the 0.01 tolerance on the next
        // line absorbs float rounding against 759.06.
        for (int i = 0; i < sales.getEntryCount(); i++) sum += sales.getEntryForIndex(i).getVal();
        assertEquals(759.06, sum, 0.01);

        // A custom range from 12 to 5 days ago holds only the shipped order of 10 days ago.
        choosePeriod(activity, 11);
        Dialog range = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Start date is today minus 12 days; adding 7 below gives today minus 5 days as the end
        // date, a range that contains only the order placed 10 days ago.
        day.add(Calendar.DAY_OF_MONTH, -12);
        ((DatePicker) range.findViewById(R.id.start_date)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        day.add(Calendar.DAY_OF_MONTH, 7);
        ((DatePicker) range.findViewById(R.id.end_date)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((AlertDialog) range).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestStore.settle();
        assertEquals("1", text(R.id.tvOrdersNumber));
        assertEquals(Arrays.asList("Shipped"), cards());
    }

    @Test
    public void refreshReloadsAndAnOutdatedModuleGetsTheUpdateDialogInsteadOfFigures() throws Exception {
        // With module version "0" the refresh must show "-" in place of figures, add no cards and
        // open the update dialog.
        TestStore.connector.setModuleVersion("0");
        TestStore.pullToRefresh(dashboard.getView());
        assertEquals("-", text(R.id.tvOrdersNumber));
        assertEquals(0, dashboard.statusLayout.getChildCount());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.update_module_message),
                ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        update.dismiss();

        // After the version is set to "20", a refresh from the menu must load the figures again.
        TestStore.connector.setModuleVersion("20");
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        TestStore.settle();
        assertEquals("2", text(R.id.tvOrdersNumber));
    }

    @Test
    public void theStatusFilterNarrowsTheFigures() throws Exception {
        choosePeriod(activity, 10);
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        TestStore.settle();
        Dialog filter = ShadowDialog.getLatestDialog();
        // Settle runs between the two clicks so the list reflects check_all first; the saved
        // filter asserted below is only status "1", so the pair leaves only Pending selected.
        filter.findViewById(R.id.check_all).performClick();
        TestStore.settle();
        ListView statuses = (ListView) filter.findViewById(R.id.statuses_list);
        statuses.performItemClick(null, 0, 0);
        ((AlertDialog) filter).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestStore.settle();

        // The filter is stored on the current connection, which is how later loads pick it up.
        assertEquals("1", MainApp.getInstance().getCurrentConnection().orderStatuses);
        assertEquals("2", text(R.id.tvOrdersNumber));
        assertEquals(Arrays.asList("Pending"), cards());
    }

    @Test
    public void aStatusCardOpensItsOrdersAndTheOrdersTileOpensThemAll() throws Exception {
        // Card 1 is Processing among today's cards; tapping it opens the orders section with only
        // that status's single order.
        dashboard.statusLayout.getChildAt(1).performClick();
        TestStore.settle();
        assertEquals("ordersFragment", ParentActivity.currentFragmentTag);
        assertEquals(1, ordersShown());

        // Back on the dashboard, the orders tile must open the orders section unfiltered, showing
        // both of today's orders.
        activity.selectPage(0);
        TestStore.settle();
        dashboard.getView().findViewById(R.id.tvOrdersNumber_layout).performClick();
        TestStore.settle();
        assertEquals(2, ordersShown());
    }

    /**
     * Counts the adapter items of the orders fragment found by tag, rather than the visible rows.
     */
    private int ordersShown() {
        Fragment orders = activity.getSupportFragmentManager().findFragmentByTag("ordersFragment");
        return ((RecyclerView) orders.getView().findViewById(R.id.main_view)).getAdapter().getItemCount();
    }
}
