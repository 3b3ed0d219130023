/*
 * Drives the customers section of the main screen under Robolectric against a seeded test store.
 * It checks the list contents, the count label and row text, search, the with-orders filter
 * combined with name sorting, and that the filter dialog belongs to the activity after a
 * recreation. Each test starts from setup, which adds the store and opens section 2 by its
 * fragment tag. Most tests then switch to period choice 10 and call TestStore.settle to wait for
 * loading before reading list.customers through names().
 */
package com.ixvizo.newdesignassistant.customers;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.OnePaneActivity;
import com.ixvizo.newdesignassistant.TestStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class CustomersListTest {
    /**
     * The fragment under test, set before each test; the rotation test overwrites it with the
     * instance found on the activity it builds itself.
     */
    private CustomersListFragment list;

    @Before
    public void openCustomers() throws Exception {
        TestStore.addStore();
        list = TestStore.openSection(2, "customersFragment");
    }

    /**
     * Collects the names of the customers the fragment currently holds, in list order, so each
     * assertion compares a whole ordered list and not just a count.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (CustomerModel c : list.customers) names.add(c.getName());
        return names;
    }

    @Test
    public void listsTheCustomersOfThePeriod() throws Exception {
        assertEquals(Arrays.asList("Tom Brown"), names());

        // Changing the period starts a reload; without settle the one-customer list of the default
        // period would still be read.
        list.setTitleResource(10);
        TestStore.settle();
        assertEquals(Arrays.asList("Tom Brown", "Anna Müller", "Wei Li", "Maria Garcia", "John Smith"), names());
        assertEquals("5", ((TextView) list.getActivity().findViewById(R.id.tvCustomersCount)).getText().toString());

        // The view is laid out first so the layout manager has child views to return by adapter
        // position; position 3 is the fourth name in the list asserted above.
        RecyclerView rows = TestStore.laidOut((RecyclerView) list.getView().findViewById(R.id.main_view));
        View maria = rows.getLayoutManager().findViewByPosition(3);
        assertEquals("Maria Garcia", ((TextView) maria.findViewById(R.id.customer_name)).getText().toString());
        assertEquals("Orders: 3", ((TextView) maria.findViewById(R.id.total_orders)).getText().toString());
    }

    @Test
    public void searchesAndAClearedSearchBringsAllBack() throws Exception {
        list.setTitleResource(10);
        TestStore.settle();

        list.setSearchText("garcia");
        // The search text alone is followed by reset so the list reloads from the start with the
        // query; clearing the search below brings all five back without a reset.
        list.reset();
        TestStore.settle();
        assertEquals(Arrays.asList("Maria Garcia"), names());

        list.setSearchText("");
        TestStore.settle();
        assertEquals(5, names().size());
    }

    @Test
    public void filtersCustomersWithOrdersAndSortsThem() throws Exception {
        list.setTitleResource(10);
        TestStore.settle();

        // The dialog field is read right after onFilterClick, so it must be created and shown
        // synchronously by that call.
        list.onFilterClick();
        ((CheckBox) list.customerFilterDialog.findViewById(R.id.with_orders_only)).setChecked(true);
        list.customerFilterDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestStore.settle();
        assertEquals(Arrays.asList("Wei Li", "Maria Garcia", "John Smith"), names());

        // Name, ascending, in the sort dialog.
        list.onSortClick();
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Row 1 of the sort options is the name option here; its ascending button must both apply
        // the sort and close the dialog, which the next assertion checks.
        options.getAdapter().getView(1, null, options).findViewById(R.id.sort_asc).performClick();
        TestStore.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("John Smith", "Maria Garcia", "Wei Li"), names());
    }

    @Test
    public void afterARotationTheFilterDialogBelongsToTheNewScreen() throws Exception {
        // This test builds its own activity so that it can recreate it, instead of using the
        // fragment opened in setup.
        ActivityController<OnePaneActivity> main = Robolectric.buildActivity(OnePaneActivity.class).setup();
        main.get().selectPage(2);
        TestStore.settle();
        list = (CustomersListFragment) main.get().getSupportFragmentManager().findFragmentByTag("customersFragment");
        list.onFilterClick();
        list.customerFilterDialog.dismiss();

        main.recreate();
        main.get().selectPage(2);
        TestStore.settle();
        list.onFilterClick();
        // The dialog's views must carry the new activity as their context; a dialog kept from
        // before recreate would still point at the destroyed activity.
        assertSame(main.get(), list.customerFilterDialog.findViewById(R.id.with_orders_only).getContext());
    }
}
