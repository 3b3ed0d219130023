/*
 * Tests the products list over one store opened fresh before each test. The first test checks all
 * six products, the count and the header, and that the first row shows a thumbnail. The second
 * checks search, clearing the search, and a name-ascending sort that survives a refresh. Rows are
 * read through the fragment's products field, and every action that reloads is followed by
 * TestStore.settle().
 */
package com.ixvizo.newdesignassistant.products;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.TestStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProductsListTest {
    /**
     * Set anew by openProducts before each test, so no test sees another's search or sort.
     */
    private ProductsFragment products;

    @Before
    public void openProducts() throws Exception {
        TestStore.addStore();
        products = TestStore.openSection(3, "productsFragment");
    }

    /**
     * Product names of the loaded rows, in list order.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (ProductModel p : products.products) names.add(p.getProduct_name());
        return names;
    }

    @Test
    public void listsAllProductsWithThumbnails() {
        assertEquals(Arrays.asList("Travel Backpack", "Wool Scarf", "Running Shoes", "Leather Wallet", "Denim Jeans", "Cotton T-Shirt"), names());
        assertEquals("6", ((TextView) products.getActivity().findViewById(R.id.tvProductsCount)).getText().toString());
        assertEquals("All products", ((TextView) products.getActivity().findViewById(R.id.tvProductsType)).getText().toString());

        // Lays the list out so the view of its first row exists.
        RecyclerView rows = TestStore.laidOut((RecyclerView) products.getView().findViewById(R.id.main_view));
        View first = rows.getLayoutManager().findViewByPosition(0);
        assertEquals("Travel Backpack", ((TextView) first.findViewById(R.id.product_name)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.product_image_layout).getVisibility());
        // The stored image path comes back prefixed with the connector's base URL, here giving
        // baseUrl() + "img/6.png".
        assertEquals(TestStore.connector.baseUrl() + "img/6.png", products.products.get(0).getProduct_image());
    }

    @Test
    public void searchesSortsAndRefreshes() throws Exception {
        products.setSearchText("wallet");
        // reset() applies the new search text, and settle lets the reload finish before the names
        // are read.
        products.reset();
        TestStore.settle();
        assertEquals(Arrays.asList("Leather Wallet"), names());

        // Clearing the search needs no reset: after settling, the list holds all six products
        // again.
        products.setSearchText("");
        TestStore.settle();
        assertEquals(6, names().size());

        // Name, ascending, in the sort dialog; a refresh keeps the choice.
        products.onSortClick();
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Builds the view of option 1 straight from the dialog's adapter and taps its ascending
        // button.
        options.getAdapter().getView(1, null, options).findViewById(R.id.sort_asc).performClick();
        TestStore.settle();
        products.onRefreshClick();
        TestStore.settle();
        // This alphabetical order differs from the default order seen in the first test, which
        // shows that the sort was kept through the refresh.
        assertEquals(Arrays.asList("Cotton T-Shirt", "Denim Jeans", "Leather Wallet", "Running Shoes", "Travel Backpack", "Wool Scarf"), names());
    }
}
