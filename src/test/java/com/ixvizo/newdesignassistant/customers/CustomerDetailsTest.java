/*
 * Opens a customer's details screen from the customers list and checks what it shows and what it
 * starts. The @Before method reaches the screen as a user would: main screen, customers page, a
 * changed period, then a tap on the fifth row, and it captures the started
 * CustomerDetailsActivity. Its page fragment is read through the static getFragment. close
 * destroys both controllers so each test leaves no activity running. Ids, counts and contact
 * details come from the data served for the store added by TestStore.addStore.
 */
package com.ixvizo.newdesignassistant.customers;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.OnePaneActivity;
import com.ixvizo.newdesignassistant.TestStore;
import com.ixvizo.newdesignassistant.orders.OrderDetailsActivity;
import com.ixvizo.newdesignassistant.orders.OrderModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerDetailsTest {
    /**
     * Kept so close can take the main screen through its full lifecycle after each test.
     */
    private ActivityController<OnePaneActivity> main;
    private ActivityController<CustomerDetailsActivity> details;
    /**
     * The customer page fragment that every test inspects; after the screen is recreated it must
     * be fetched again through getFragment.
     */
    private CustomerDetailsFragment page;

    /** Opens the customers section for all time and taps John Smith (id 1, the last row). */
    @Before
    public void openJohnSmith() throws Exception {
        TestStore.addStore();
        main = Robolectric.buildActivity(OnePaneActivity.class).setup();
        // Page 2 is the customers section, found below under the tag customersFragment.
        main.get().selectPage(2);
        TestStore.settle();
        CustomersListFragment list = (CustomersListFragment) main.get().getSupportFragmentManager().findFragmentByTag("customersFragment");
        // Changing the period reloads the list, so the next settle waits for the new rows before
        // one is tapped.
        list.setTitleResource(10);
        TestStore.settle();
        // laidOut is needed before findViewByPosition can return a row; position 4 is the fifth
        // row.
        TestStore.laidOut((RecyclerView) list.getView().findViewById(R.id.main_view)).getLayoutManager().findViewByPosition(4).findViewById(R.id.card_item_layout).performClick();

        // The row tap only records the intent for the details screen, so the screen is built from
        // it here.
        details = Robolectric.buildActivity(CustomerDetailsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        TestStore.settle();
        page = CustomerDetailsActivity.getFragment();
    }

    @After
    public void close() {
        details.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCustomerTheirOrdersAndAddresses() {
        View header = page.getView();
        // The customer id is shown with a leading space and a hash sign.
        assertEquals(" #1", text(header, R.id.title_id));
        assertEquals("John Smith", text(header, R.id.customer_name));

        TabLayout tabs = (TabLayout) header.findViewById(R.id.detail_tabs);
        assertEquals(3, tabs.getTabCount());
        // The first tab's count badge reads 3, matching the three rows in the orders adapter.
        assertEquals("3", text(tabs.getTabAt(0).getCustomView(), R.id.count));
        RecyclerView orders = (RecyclerView) page.ordersSection.getView().findViewById(R.id.recycler_view);
        assertEquals(3, orders.getAdapter().getItemCount());

        ViewGroup addresses = (ViewGroup) page.addressesSection.getView().findViewById(R.id.main_layout);
        // The addresses section shows two entries, one child view for each address.
        assertEquals(2, addresses.getChildCount());
    }

    @Test
    public void anOrderOfTheCustomerOpensItsDetails() {
        RecyclerView orders = (RecyclerView) page.ordersSection.getView().findViewById(R.id.recycler_view);
        // The list is laid out before findViewByPosition can return the first order row.
        TestStore.laidOut(orders).getLayoutManager().findViewByPosition(0).findViewById(R.id.card_item_layout).performClick();

        Intent started = shadowOf(details.get()).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), started.getComponent().getClassName());
        // John Smith's newest order
        assertEquals("7", ((OrderModel) started.getParcelableExtra("order")).getId_order());
    }

    @Test
    public void callsAndMailsTheCustomer() {
        // Grants CALL_PHONE up front so tapping the phone row can start a call directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ViewGroup contacts = (ViewGroup) page.getView().findViewById(R.id.main_layout);

        // The first contact row opens a SENDTO intent for the customer's mail address, the second
        // an ACTION_CALL intent for the phone number.
        contacts.getChildAt(0).performClick();
        Intent mail = shadowOf(details.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:john.smith@example.com", mail.getDataString());

        contacts.getChildAt(1).performClick();
        Intent call = shadowOf(details.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+1 217 555 0101", call.getDataString());
    }

    @Test
    public void aRotatedScreenShowsTheCustomerOnce() throws Exception {
        // Recreating the activity as a rotation does checks that the restored page is not added a
        // second time.
        details.recreate();
        TestStore.settle();
        assertEquals(1, details.get().getSupportFragmentManager().getFragments().size());
        // The page must be fetched again because the recreated activity holds a new fragment.
        assertEquals("John Smith", text(CustomerDetailsActivity.getFragment().getView(), R.id.customer_name));
    }

    @Test
    public void theTabsAnimateInWithoutACrash() {
        page.animateIn();
        // Advancing the main looper by one second runs the animation's callbacks; the test passes
        // if nothing throws.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
