/*
 * Checks the orders list of the main screen against the seeded test store through OrdersTestBase
 * helpers. It covers the orders and totals for a period, paging on scroll and after recreation, a
 * status change arriving while a page loads, and pull-to-refresh. It also covers the status filter
 * and the sort choice, which must both survive a reload, and search by number, customer or other
 * order text. Most tests open the section, choose period 10 and read the row ids in list order.
 */
package com.ixvizo.newdesignassistant.orders;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.TestStore;
import com.ixvizo.newdesignassistant.connection.StatusFilterDialog;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.ixvizo.newdesignassistant.TestStore.choosePeriod;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersListTest extends OrdersTestBase {

    @Test
    public void listShowsThePeriodsOrdersAndTotals() throws Exception {
        openOrders();
        choosePeriod(main, 0);
        // "today": the two orders placed today
        assertEquals(Arrays.asList("8", "7"), rowIds());

        choosePeriod(main, 10);
        assertEquals(Arrays.asList("8", "7", "6", "5", "4", "3", "2", "1"), rowIds());
        // The count label is looked up from the window's decor view, not from inside the fragment.
        assertEquals("8", text(main.getWindow().getDecorView(), R.id.tvOrdersCount));
        View row = row("4");
        assertEquals("Order number 1004 (4)", text(row, R.id.id_order));
        assertEquals("John Smith", text(row, R.id.customer_name));
        assertEquals("Shipped", text(row, R.id.ord_status));
    }

    @Test
    public void scrollingDownLoadsTheNextPage() throws Exception {
        openOrders(true);
        choosePeriod(main, 10);
        assertEquals(25, rowIds().size());

        TestStore.scrollToEnd(list());
        // 25 on the first page and 38 after the scroll, so the second page adds 13 orders.
        assertEquals(38, rowIds().size());
    }

    @Test
    public void rotationAfterPagingShowsTheListFromItsFirstPage() throws Exception {
        TestStore.addBigStore();
        // the full period is the saved choice when the section opens
        new PreferenceController(RuntimeEnvironment.getApplication()).putInt("date_filter", 10);
        orders = TestStore.openSection(1, "ordersFragment");
        TestStore.scrollToEnd(list());
        orders.getActivity().recreate();
        TestStore.settle();
        // After recreate only the first page of 25 is shown again, not the 38 paged in before.
        assertEquals(25, rowIds().size());
    }

    @Test
    public void statusChangeOfAnOrderNotShownWhileTheNextPageLoads() throws Exception {
        openOrders(true);
        choosePeriod(main, 10);
        orders.requestOrders(); // as a scroll does: the loading row is now the last row
        // a status change made elsewhere reaches the list for an order of a later page
        orders.addOrder(new OrderModel(5));
        TestStore.settle();
        assertEquals(38, rowIds().size());
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        openOrders();
        choosePeriod(main, 10);
        // another client changes order 8 in the store
        storeCall("call_function=set_order_action&action=change_status&order_id=8&new_status=5&notify_customer=0");
        TestStore.pullToRefresh(orders.rootView);
        assertEquals("Complete", text(row("8"), R.id.ord_status));
    }

    @Test
    public void statusFilterShowsOnlyTheChosenStatuses() throws Exception {
        openOrders();
        choosePeriod(main, 10);
        shadowOf(main).clickMenuItem(R.id.action_filter);
        TestStore.settle();
        StatusFilterDialog filter = (StatusFilterDialog) main.getSupportFragmentManager().findFragmentByTag("OrdersStatusesDialog");
        AlertDialog dialog = (AlertDialog) filter.getDialog();
        ListView statuses = findList(dialog.getWindow().getDecorView());
        // statuses: Pending, Processing, Shipped, Complete, Canceled; keep only Complete checked
        for (int i : new int[]{0, 1, 2, 4}) {
            // Clicking rows 0, 1, 2 and 4 toggles them and leaves only row 3 checked; the filter's
            // laid-out child views are passed as the clicked views.
            statuses.performItemClick(statuses.getChildAt(i), i, i);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestStore.settle();

        assertEquals(Arrays.asList("2", "1"), rowIds());
        // kept on the connection, so a reload keeps the filter
        assertEquals("5", MainApp.getInstance().getCurrentConnection().orderStatuses);
        orders.onRefreshClick();
        TestStore.settle();
        assertEquals(Arrays.asList("2", "1"), rowIds());
    }

    @Test
    public void searchFindsOrdersByNumberOrCustomer() throws Exception {
        openOrders();
        choosePeriod(main, 10);
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("garcia", true);
        TestStore.settle();
        // A customer name matches three orders, the number 1004 matches order 4 and "L-33" matches
        // order 3.
        assertEquals(Arrays.asList("8", "5", "2"), rowIds());

        search.setQuery("1004", true);
        TestStore.settle();
        assertEquals(Arrays.asList("4"), rowIds());

        search.setQuery("L-33", true);
        TestStore.settle();
        assertEquals(Arrays.asList("3"), rowIds());

        // An empty query without submitting must still restore all 8 orders.
        search.setQuery("", false);
        TestStore.settle();
        assertEquals(8, rowIds().size());
    }

    @Test
    public void sortByTotalAscending() throws Exception {
        openOrders();
        choosePeriod(main, 10);
        shadowOf(main).clickMenuItem(R.id.action_sorting);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = findList(dialog.getWindow().getDecorView());
        // Option 2 is the total option; its ascending button applies the sort and the cheapest
        // order comes first.
        View totalRow = options.getAdapter().getView(2, null, options);
        totalRow.findViewById(R.id.sort_asc).performClick();
        TestStore.settle();
        assertEquals("3", rowIds().get(0)); // the cheapest order
        // the chosen sort stays for later reloads
        orders.onRefreshClick();
        TestStore.settle();
        assertEquals("3", rowIds().get(0));
    }

    static ListView findList(View v) {
        // Depth-first search that returns the first ListView found, the view itself included, or
        // null when the tree has none.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
