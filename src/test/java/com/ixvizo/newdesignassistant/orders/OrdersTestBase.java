/*
 * Shared Robolectric helpers for the order tests. openOrders adds a store through TestStore,
 * starts MainActivity, follows the activity it starts into OnePaneActivity, and selects page 1,
 * leaving main and orders set. The view helpers texts, viewWithText, clickRow and row walk the
 * view tree depth-first. openDetails, page and tab carry the flow from a list row into the details
 * screen's pager. openOrders must run first, because list, rowIds, row and openDetails read the
 * fields it fills.
 */
package com.ixvizo.newdesignassistant.orders;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainActivity;
import com.ixvizo.newdesignassistant.OnePaneActivity;
import com.ixvizo.newdesignassistant.TestStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import connector.ConnectorServer;

import static com.ixvizo.newdesignassistant.TestStore.laidOut;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app against the connector stand-in and walks to the orders list and an order's
 * details the way a user does.
 */
abstract class OrdersTestBase {
    /**
     * Both fields are null until openOrders sets them, so every instance helper here depends on
     * that call coming first.
     */
    OnePaneActivity main;
    OrdersFragment orders;

    void openOrders() throws Exception {
        openOrders(false);
    }

    /** Launcher start (on TestStore's big store if asked), then the Orders section (period "today"). */
    void openOrders(boolean bigStore) throws Exception {
        // The store is added before any activity is built, so it already exists when the launcher
        // starts.
        if (bigStore) TestStore.addBigStore(); else TestStore.addStore();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric does not launch activities that another activity starts. The test reads the
        // intent MainActivity started and builds OnePaneActivity from it by hand.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        main = Robolectric.buildActivity(OnePaneActivity.class, next).setup().get();
        TestStore.settle();
        // The orders fragment is looked up by tag only after the page switch has settled. If that
        // tag changed, orders would be null and later helpers would fail with a
        // NullPointerException.
        main.selectPage(1);
        TestStore.settle();
        orders = (OrdersFragment) main.getSupportFragmentManager().findFragmentByTag("ordersFragment");
    }

    RecyclerView list() {
        // The list is looked up again on every call rather than cached, so it always comes from
        // the fragment's current root view.
        return laidOut((RecyclerView) orders.rootView.findViewById(R.id.main_view));
    }

    /** The order ids of the rows shown, in order. */
    List<String> rowIds() {
        List<String> ids = new ArrayList<>();
        // This reads the fragment's data list, not the views, so it also includes orders whose
        // rows are not attached. Null entries are skipped: a list of o1, null, o2 yields two ids.
        for (OrderModel o : orders.orders) {
            if (o != null) {
                ids.add(o.getId_order());
            }
        }
        return ids;
    }

    /** The bound row view of the order with that id. */
    View row(String id) {
        RecyclerView recycler = list();
        // Only children currently attached to the RecyclerView are searched. An order whose row is
        // off screen raises the AssertionError even though rowIds lists it.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            // Rows are matched by the OrderModel stored as the view's tag. Children with any other
            // tag are passed over.
            if (child.getTag() instanceof OrderModel && ((OrderModel) child.getTag()).getId_order().equals(id)) {
                return child;
            }
        }
        throw new AssertionError("no row for order " + id + " in " + rowIds());
    }

    /** Every text shown under a view, one per line. */
    static String texts(View v) {
        StringBuilder all = new StringBuilder();
        // Only the TextView's own visibility is checked. A visible TextView inside a GONE parent
        // is still included.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            all.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The first view under v whose own text is the given one. */
    static View viewWithText(View v, String wanted) {
        // Unlike texts, this ignores visibility. The search is depth-first in child order, so the
        // first match in layout order wins, and null means nothing matched.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(wanted)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) v).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A call to the store from another client (form-encoded parameters). */
    static void storeCall(String params) throws Exception {
        // This posts straight to the connector's module URL, outside the app, so a test can change
        // store data the app has not sent.
        HttpURLConnection http = (HttpURLConnection) new URL(TestStore.connector.moduleUrl()).openConnection();
        // With output enabled, HttpURLConnection sends a POST whose body is the bytes written on
        // the next line.
        http.setDoOutput(true);
        // The auth hash for these credentials is always appended after the caller's form
        // parameters.
        http.getOutputStream().write((params + "&hash=" + ConnectorServer.authHash("admin", "admin123", false)).getBytes("UTF-8"));
        // Opening the input stream makes the request complete. The response body itself is
        // discarded.
        http.getInputStream().close();
    }

    /** Taps the row (the clickable parent) that shows the value. */
    static void clickRow(View root, String value) {
        View v = viewWithText(root, value);
        // This climbs parents until one has a click listener. If the text is not found, v is null
        // and the loop throws before any click.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the order's row and starts the details screen it asks for. */
    OrderDetailsActivity openDetails(String id) throws Exception {
        // The click goes to card_item_layout inside the row, not to the row itself. The activity
        // it starts is read from main's shadow and built by hand, as in openOrders.
        row(id).findViewById(R.id.card_item_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        TestStore.settle();
        return details;
    }

    static OrderDetailsFragment page(OrderDetailsActivity details) {
        // The fragment comes from OrderDetailsActivity's static getDetailsFragment, not from a
        // lookup on the given instance.
        return OrderDetailsActivity.getDetailsFragment();
    }

    /** The tab fragment at a position (0 products, 1 info, 2 history, 3 tracking). */
    static <T extends Fragment> T tab(OrderDetailsActivity details, int position) {
        @SuppressWarnings("unchecked")
        T fragment = (T) page(details).pagerAdapter.getItem(position);
        return fragment;
    }
}
