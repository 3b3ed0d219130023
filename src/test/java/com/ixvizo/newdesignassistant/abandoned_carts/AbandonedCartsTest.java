/*
 * Drives the abandoned carts section of OnePaneActivity against the store TestStore builds. The
 * tests cover opening the section from the drawer, the count and total shown for the full period,
 * pull-to-refresh and search, paging on scroll, the list after recreation, and the details screen
 * with its info and products. Each test makes its own store, which resets the process.
 * TestStore.settle follows every action, so background loads and their posted results are done
 * before asserting. The tests read the fragment's carts field directly, so they count loaded rows
 * rather than bound views.
 */
package com.ixvizo.newdesignassistant.abandoned_carts;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.OnePaneActivity;
import com.ixvizo.newdesignassistant.TestStore;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AbandonedCartsTest {
    /**
     * Only openCarts sets activity. The rotation test goes through openSection instead, so text()
     * can't be used there.
     */
    private OnePaneActivity activity;
    private AbandonedCartsFragment list;

    /** Starts the app on the stand-in store (TestStore's big store if asked), opens the carts section from the drawer and picks the full period. */
    private void openCarts(boolean bigStore) throws Exception {
        if (bigStore) TestStore.addBigStore(); else TestStore.addStore();
        activity = Robolectric.buildActivity(OnePaneActivity.class).setup().get();
        TestStore.settle();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.drawer_menu)).getMenu();
        // The carts item must be visible in the drawer before it is clicked, so a drawer that
        // hides it fails here.
        assertTrue(drawer.findItem(R.id.item_abandoned_cart).isVisible());
        drawer.performIdentifierAction(R.id.item_abandoned_cart, 0);
        TestStore.settle();
        // The fragment is found by the tag the activity gives it. Period 10 is then picked, so
        // carts are listed without a date bound.
        list = (AbandonedCartsFragment) activity.getSupportFragmentManager().findFragmentByTag("abandonedCartFragment");
        TestStore.choosePeriod(activity, 10);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> customers() {
        List<String> names = new ArrayList<>();
        // Customer names in list order, so the checks cover both the order and the filtering.
        for (AbandonedCartModel cart : list.carts) names.add(cart.getCustomer());
        return names;
    }

    @Test
    public void listsRefreshesAndSearchesTheCartsOfThePeriod() throws Exception {
        openCarts(false);
        assertEquals(Arrays.asList("Guest Visitor", "Tom Brown", "Anna Müller"), customers());
        assertEquals("3", text(R.id.tvAbandonedCartsCount));
        assertEquals("$282.86", text(R.id.tvAbandonedCartsTotalsSum));

        // After a refresh the list still holds three carts, so refreshing replaced the rows
        // instead of appending to them.
        TestStore.pullToRefresh(list.getView());
        assertEquals(3, list.carts.size());

        // The search text is set and the list reset before settling, so the count reflects only
        // the filtered load.
        list.setSearchText("guest");
        list.reset();
        TestStore.settle();
        assertEquals(Arrays.asList("Guest Visitor"), customers());
        assertEquals("1", text(R.id.tvAbandonedCartsCount));

        // Clearing the text, without calling reset, brings the count back to 3 after settling.
        list.setSearchText("");
        TestStore.settle();
        assertEquals("3", text(R.id.tvAbandonedCartsCount));
    }

    @Test
    public void rotationAfterPagingShowsTheListFromItsFirstPage() throws Exception {
        // The big store has 33 carts: the 3 in the data plus 30 copies.
        TestStore.addBigStore();
        // the full period is the saved choice when the section opens
        new PreferenceController(RuntimeEnvironment.getApplication()).putInt("date_filter", 10);
        // Position 4 opens the carts section here, found by the same tag openCarts uses.
        list = TestStore.openSection(4, "abandonedCartFragment");
        TestStore.scrollToEnd((RecyclerView) list.getView().findViewById(R.id.main_view));
        // Scrolling loaded a second page before recreating, but afterwards carts holds 25 rows,
        // the first page's size seen in the paging test.
        list.getActivity().recreate();
        TestStore.settle();
        assertEquals(25, list.carts.size());
    }

    @Test
    public void opensACartWithItsInfoAndProducts() throws Exception {
        openCarts(false);
        // The list is laid out tall so the third row, Anna Müller's cart, is bound and can be
        // clicked.
        RecyclerView rows = TestStore.laidOut((RecyclerView) list.getView().findViewById(R.id.main_view));
        View anna = rows.getLayoutManager().findViewByPosition(2);
        assertEquals("Cart ID: 1", ((TextView) anna.findViewById(R.id.id_order)).getText().toString());
        // The click starts the details activity by intent. Robolectric doesn't run it, so the
        // intent is replayed into a new controller.
        anna.findViewById(R.id.card_item_layout).performClick();

        Intent open = shadowOf(activity).getNextStartedActivity();
        AbandonedCartDetailsActivity details = Robolectric.buildActivity(AbandonedCartDetailsActivity.class, open).setup().get();
        TestStore.settle();
        View page = details.fragment.getView();
        assertEquals("#1", ((TextView) page.findViewById(R.id.title_id)).getText().toString());
        assertEquals("Anna Müller", ((TextView) page.findViewById(R.id.customer_name)).getText().toString());
        assertEquals("$138.90", ((TextView) page.findViewById(R.id.total_value)).getText().toString());
        ViewGroup info = (ViewGroup) page.findViewById(R.id.main_layout);
        // The first info row's value is "Yes", and the count on the first tab reads 2, matching
        // the two product rows.
        assertEquals("Yes", ((TextView) info.getChildAt(0).findViewById(R.id.value)).getText().toString());
        assertEquals("2", ((TextView) details.fragment.tabLayout.getTabAt(0).getCustomView().findViewById(R.id.count)).getText().toString());
        RecyclerView products = (RecyclerView) details.fragment.productsFragment.getView().findViewById(R.id.recycler_view);
        assertEquals(2, products.getAdapter().getItemCount());
    }

    @Test
    public void pagesThroughManyCartsAndThroughACartsManyProducts() throws Exception {
        // With 33 carts, the first load stops at 25 and scrolling to the end loads the remaining
        // 8.
        openCarts(true);
        assertEquals(25, list.carts.size());
        RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.main_view);
        TestStore.scrollToEnd(rows);
        assertEquals(33, list.carts.size());

        rows.scrollBy(0, -100000);
        // After scrolling back to the top, row 0 is the cart with 30 lines. Its products also come
        // 25 first and all 30 after scrolling.
        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.card_item_layout).performClick();
        AbandonedCartDetailsActivity details = Robolectric.buildActivity(AbandonedCartDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TestStore.settle();
        RecyclerView products = (RecyclerView) details.fragment.productsFragment.getView().findViewById(R.id.recycler_view);
        assertEquals(25, products.getAdapter().getItemCount());
        TestStore.scrollToEnd(products);
        assertEquals(30, products.getAdapter().getItemCount());
    }
}
