package com.ixvizo.newdesignassistant.products;

import android.support.v7.widget.RecyclerView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.OnePaneActivity;
import com.ixvizo.newdesignassistant.TestStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProductsPagingTest {
    @Test
    public void productsPageInAsTheUserScrolls() throws Exception {
        TestStore.addBigStore();
        OnePaneActivity main = Robolectric.buildActivity(OnePaneActivity.class).setup().get();
        main.selectPage(3);
        TestStore.settle();
        ProductsFragment products = (ProductsFragment) main.getSupportFragmentManager().findFragmentByTag("productsFragment");
        assertEquals(25, products.products.size());

        TestStore.scrollToEnd((RecyclerView) products.getView().findViewById(R.id.main_view));
        assertEquals(36, products.products.size());
    }
}
