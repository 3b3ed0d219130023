/*
 * Checks paging on a large store: the products section first holds 25 rows, and scrolling the list
 * to its end loads more, 36 in all.
 */
package com.ixvizo.newdesignassistant.products;

import android.support.v7.widget.RecyclerView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.TestStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProductsPagingTest {
    @Test
    public void productsPageInAsTheUserScrolls() throws Exception {
        TestStore.addBigStore();
        ProductsFragment products = TestStore.openSection(3, "productsFragment");
        assertEquals(25, products.products.size());

        // Reaching the last row is what asks for the next page.
        TestStore.scrollToEnd((RecyclerView) products.getView().findViewById(R.id.main_view));
        assertEquals(36, products.products.size());
    }
}
