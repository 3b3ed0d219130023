/*
 * Checks that long lists load in pages while the user scrolls, against the big test store. The
 * customers list shows 25 entries first and 35 after scrolling to the end, and one customer's
 * orders in the details screen grow from 25 to 33. A second test recreates the activity after
 * paging and expects the list to restart from its first page and then page in again.
 */
package com.ixvizo.newdesignassistant.customers;

import android.support.v7.widget.RecyclerView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.OnePaneActivity;
import com.ixvizo.newdesignassistant.TestStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagingTest {
    @Test
    public void customersAndTheirOrdersPageInAsTheUserScrolls() throws Exception {
        TestStore.addBigStore();
        CustomersListFragment list = TestStore.openSection(2, "customersFragment");
        list.setTitleResource(10);
        TestStore.settle();
        // 25 is the size of the first page; 35 after the scroll means a second, partial page of 10
        // was appended.
        assertEquals(25, list.customers.size());
        TestStore.scrollToEnd((RecyclerView) list.getView().findViewById(R.id.main_view));
        assertEquals(35, list.customers.size());

        // John Smith (id 1) has 3 + 30 orders.
        list.adapter.openCustomerDetails(0, 0, new CustomerModel(1));
        // The details activity is built from the intent the list asked to start, so it opens with
        // exactly the extras the adapter put there.
        Robolectric.buildActivity(CustomerDetailsActivity.class, shadowOf(list.getActivity()).getNextStartedActivity()).setup();
        TestStore.settle();
        RecyclerView orders = (RecyclerView) CustomerDetailsActivity.getFragment().ordersSection.getView().findViewById(R.id.recycler_view);
        assertEquals(25, orders.getAdapter().getItemCount());
        TestStore.scrollToEnd(orders);
        assertEquals(33, orders.getAdapter().getItemCount());
    }

    @Test
    public void aRotatedListPagesInAgainFromItsFirstPage() throws Exception {
        TestStore.addBigStore();
        ActivityController<OnePaneActivity> main = Robolectric.buildActivity(OnePaneActivity.class).setup();
        // The period is chosen before the section opens, so the first load already uses it.
        TestStore.choosePeriod(main.get(), 10);
        main.get().selectPage(2);
        TestStore.settle();
        // The assertions after recreate read this same reference, so they depend on this fragment
        // object being the one that reloads.
        CustomersListFragment list = (CustomersListFragment) main.get().getSupportFragmentManager().findFragmentByTag("customersFragment");
        TestStore.scrollToEnd((RecyclerView) list.getView().findViewById(R.id.main_view));
        assertEquals(35, list.customers.size());

        main.recreate();
        main.get().selectPage(2);
        TestStore.settle();
        // Back to one page after recreate: the previously paged-in rows must not be kept.
        assertEquals(25, list.customers.size());
        TestStore.scrollToEnd((RecyclerView) list.getView().findViewById(R.id.main_view));
        assertEquals(35, list.customers.size());
    }
}
