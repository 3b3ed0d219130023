/*
 * Walks the products section through its ordered-products mode. With the switch on, the header
 * reads "Ordered products" and grouping by order lists three rows led by order 8. Grouping by
 * product then lists six rows, the first with no order id. Leaving the page and coming back
 * returns the header to "All products" with six rows.
 */
package com.ixvizo.newdesignassistant.products;

import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.OnePaneActivity;
import com.ixvizo.newdesignassistant.TestStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class OrderedProductsTest {
    /**
     * Collects the order id of each loaded row in list order, so a check can see which order leads
     * or that a row carries none.
     */
    private List<String> orderIds(ProductsFragment products) {
        List<String> ids = new ArrayList<>();
        for (ProductModel p : products.products) ids.add(p.getOrder_id());
        return ids;
    }

    @Test
    public void listsOrderedProductsByOrderOrByProductAndGoesBackToAll() throws Exception {
        TestStore.addStore();
        ProductsFragment products = TestStore.openSection(3, "productsFragment");
        OnePaneActivity activity = (OnePaneActivity) products.getActivity();

        // The switch in the toolbar; today's orders 7 and 8 hold three lines.
        products.orderedSwitch.setChecked(true);
        TestStore.settle();
        assertEquals("Ordered products", ((TextView) activity.findViewById(R.id.tvProductsType)).getText().toString());
        products.onOptionsItemSelected(new RoboMenuItem(R.id.group_by_order));
        TestStore.settle();
        assertEquals(3, products.products.size());
        assertEquals("8", orderIds(products).get(0));

        products.setTitleResource(10);
        products.onOptionsItemSelected(new RoboMenuItem(R.id.group_by_product));
        TestStore.settle();
        assertEquals(6, products.products.size());
        assertNull(orderIds(products).get(0));

        // A round trip through page 5 drops the ordered mode, and the header and row count below
        // confirm it.
        activity.selectPage(5);
        activity.selectPage(3);
        TestStore.settle();
        assertEquals("All products", ((TextView) activity.findViewById(R.id.tvProductsType)).getText().toString());
        assertEquals(6, products.products.size());
    }
}
