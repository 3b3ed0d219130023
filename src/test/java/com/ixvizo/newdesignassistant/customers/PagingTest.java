package com.ixvizo.newdesignassistant.customers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.Arastta.MobileAssistant.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvizo.newdesignassistant.OnePaneActivity;
import com.ixvizo.newdesignassistant.TestStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import connector.ConnectorServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagingTest {
    /**
     * A store connection as TestStore makes it, served with the stand-in's data plus 30 customers
     * (registered 5 days ago), 30 orders of customer 1 and 30 products: more than a page of each.
     */
    public static void addBigStore() throws Exception {
        TestStore.addStore();
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(ConnectorServer.defaultDataPath())), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray customers = data.getAsJsonArray("customers"), orders = data.getAsJsonArray("orders"), products = data.getAsJsonArray("products");
        for (int i = 100; i < 130; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(i));
            c.addProperty("firstname", "Customer");
            c.addProperty("lastname", String.valueOf(i));
            c.addProperty("days_ago", 5);
            customers.add(c);
            JsonObject o = orders.get(0).deepCopy().getAsJsonObject();
            o.addProperty("id", i);
            orders.add(o);
            JsonObject p = products.get(0).deepCopy().getAsJsonObject();
            p.addProperty("id", i);
            products.add(p);
        }
        File file = File.createTempFile("store", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        int port = TestStore.connector.port();
        TestStore.connector.stop();
        TestStore.connector = ConnectorServer.start(port, file.getPath());
    }

    /** Lays the list out and scrolls it to its end, as the user does. */
    public static void scrollToEnd(RecyclerView rows) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        rows.scrollBy(0, 100000);
    }

    @Test
    public void customersAndTheirOrdersPageInAsTheUserScrolls() throws Exception {
        addBigStore();
        OnePaneActivity main = Robolectric.buildActivity(OnePaneActivity.class).setup().get();
        main.selectPage(2);
        TestStore.settle();
        CustomersListFragment list = (CustomersListFragment) main.getSupportFragmentManager().findFragmentByTag("customersFragment");
        list.setTitleResource(10);
        TestStore.settle();
        assertEquals(25, list.customers.size());
        scrollToEnd((RecyclerView) list.getView().findViewById(R.id.main_view));
        TestStore.settle();
        assertEquals(35, list.customers.size());

        // John Smith (id 1) has 3 + 30 orders.
        list.adapter.openCustomerDetails(0, 0, new CustomerModel(1));
        Robolectric.buildActivity(CustomerDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TestStore.settle();
        RecyclerView orders = (RecyclerView) CustomerDetailsActivity.getFragment().ordersSection.getView().findViewById(R.id.recycler_view);
        assertEquals(25, orders.getAdapter().getItemCount());
        scrollToEnd(orders);
        TestStore.settle();
        assertEquals(33, orders.getAdapter().getItemCount());
    }
}
