/*
 * Robolectric tests that the chosen date period changes what the orders list shows. That covers
 * presets and custom ranges on the phone's orders section, the tablet's date list, and the
 * tablet's search. Helpers open a section through TestStore, choose a period by its position,
 * confirm a custom range counted in days before today, and read the order rows. Position 10 is the
 * full period and 11 the custom range; the choice is kept in preferences as date_filter.
 */
package com.ixvizo.newdesignassistant;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The date period (preset and custom, phone and tablet) and the tablet's search reach the section
 * shown (orders here). The phone's search and the sort dialog are tested with the sections that use them.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodSearchSortTest {
    /**
     * Set by each test before it calls the helpers that read it.
     */
    private OnePaneActivity screen;

    @Before
    public void addStore() throws Exception {
        // Every test needs a store before any screen is built.
        TestStore.addStore();
    }

    /** The order numbers the list shows, top down. */
    private List<String> orderIds() {
        View fragmentView = screen.getSupportFragmentManager().findFragmentByTag("ordersFragment").getView();
        // Only rows present as children of the list are read, so rows scrolled out of view are not
        // counted.
        RecyclerView rows = TestStore.laidOut((RecyclerView) fragmentView.findViewById(R.id.main_view));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ids.add(((TextView) rows.getChildAt(i).findViewById(R.id.id_order)).getText().toString());
        }
        return ids;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void setDate(DatePicker picker, int daysAgo) {
        Calendar day = Calendar.getInstance();
        // Counts back from today on the device clock, so the range moves with the day the test
        // runs; daysAgo 0 is today.
        day.add(Calendar.DATE, -daysAgo);
        // Calendar months are zero-based, which is what DatePicker.updateDate expects.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /** Picks the custom period in the date dialog and confirms the range from and to those days ago. */
    private void chooseRange(int fromDaysAgo, int toDaysAgo) throws Exception {
        // Position 11 is the custom range; picking it opens the range dialog that confirmRange
        // fills.
        TestStore.choosePeriod(screen, 11);
        confirmRange(fromDaysAgo, toDaysAgo);
    }

    /** Confirms the range dialog shown, from and to those days ago. */
    private static void confirmRange(int fromDaysAgo, int toDaysAgo) throws Exception {
        android.support.v7.app.AlertDialog range = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        setDate((DatePicker) range.findViewById(R.id.start_date), fromDaysAgo);
        setDate((DatePicker) range.findViewById(R.id.end_date), toDaysAgo);
        range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settles so the list reloads for the new range.
        TestStore.settle();
    }

    @Test
    public void presetAndCustomPeriods() throws Exception {
        screen = (OnePaneActivity) TestStore.openSection(1, "ordersFragment").getActivity();
        TestStore.choosePeriod(screen, 10);
        assertEquals("Full period", text(R.id.spinner_date));
        assertEquals(10, new PreferenceController(screen).getInt("date_filter"));

        // From 11 to 2 days ago: two orders fall in it, listed newest first.
        chooseRange(11, 2);
        assertEquals(Arrays.asList("Order number 1005 (5)", "Order number 1004 (4)"), orderIds());
        assertEquals(11, new PreferenceController(screen).getInt("date_filter"));
        // A custom range's label shows both dates joined by that separator.
        assertTrue(text(R.id.spinner_date).contains("  —  "));
    }

    @Test
    public void aTurnedScreenKeepsThePeriodChosenOnIt() throws Exception {
        Fragment orders = TestStore.openSection(1, "ordersFragment");
        screen = (OnePaneActivity) orders.getActivity();
        chooseRange(11, 2);
        // recreate rebuilds the activity the way a rotation does.
        screen.recreate();
        TestStore.settle();
        // The fragment survives recreation, so its activity is now the rebuilt screen.
        screen = (OnePaneActivity) orders.getActivity();
        assertEquals(Arrays.asList("Order number 1005 (5)", "Order number 1004 (4)"), orderIds());
    }

    @Test
    public void aCancelledCustomRangeKeepsTheRangeForTheNextSection() throws Exception {
        screen = (OnePaneActivity) TestStore.openSection(1, "ordersFragment").getActivity();
        chooseRange(5, 3);
        String label = text(R.id.spinner_date);

        // Opening the custom dialog again and cancelling it must leave both the earlier range and
        // its label in place.
        TestStore.choosePeriod(screen, 11);
        ShadowDialog.getLatestDialog().cancel();
        TestStore.settle();
        assertEquals(label, text(R.id.spinner_date));

        // Page 2 is customers, which must load with the same 5-to-3-days range.
        screen.selectPage(2);
        TestStore.settle();
        assertEquals("1", text(R.id.tvCustomersCount));
        View customers = screen.getSupportFragmentManager().findFragmentByTag("customersFragment").getView();
        RecyclerView rows = TestStore.laidOut((RecyclerView) customers.findViewById(R.id.main_view));
        assertEquals("Anna Müller", ((TextView) rows.getChildAt(0).findViewById(R.id.customer_name)).getText().toString());
    }

    /** Starts the tablet screen, opens its orders and picks that period in its date list. */
    private static TwoPaneActivity openTabletOrders(int period) throws Exception {
        TwoPaneActivity tablet = Robolectric.buildActivity(TwoPaneActivity.class).setup().get();
        TestStore.settle();
        tablet.selectPage(1);
        TestStore.settle();

        // The tablet's date list opens as a popup window whose content view is the list of
        // periods.
        tablet.dateSpinner.performClick();
        ListView choices = (ListView) shadowOf(tablet.getApplication()).getLatestPopupWindow().getContentView();
        // The period is picked by position, the same numbering as on the phone: 10 is full, 11 is
        // custom.
        choices.performItemClick(choices.getAdapter().getView(period, null, choices), period, period);
        TestStore.settle();
        return tablet;
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletPeriodAndSearch() throws Exception {
        TwoPaneActivity tablet = openTabletOrders(10);
        assertEquals("Full period", tablet.dateSpinner.getText().toString());
        // Over the full period all 8 orders are counted.
        assertEquals("8", ((TextView) tablet.findViewById(R.id.tvOrdersCount)).getText().toString());

        SearchView search = (SearchView) ((Toolbar) tablet.findViewById(R.id.left_pane_toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // The search field is expanded first so the submitted query reaches the list.
        search.setIconified(false);
        // true submits the query at once; only 1 order matches "3".
        search.setQuery("3", true);
        TestStore.settle();
        assertEquals("1", ((TextView) tablet.findViewById(R.id.tvOrdersCount)).getText().toString());
    }

    /** A device language that writes its own digits (Persian) still sends the tablet's custom period. */
    @Test
    @Config(qualifiers = "fa-large")
    public void tabletCustomPeriodInPersian() throws Exception {
        TwoPaneActivity tablet = openTabletOrders(11);
        confirmRange(11, 2);
        // The range from 11 to 2 days ago finds the same 2 orders as the phone test.
        assertEquals("2", ((TextView) tablet.findViewById(R.id.tvOrdersCount)).getText().toString());
    }
}
