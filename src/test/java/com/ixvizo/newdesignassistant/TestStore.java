/*
 * Builds the fixture most UI tests start from. addStore resets the process, clears the lock PIN,
 * installs BillingService, and restarts the ConnectorServer on a free port. It also routes
 * AsyncTask work to a single-thread executor the helpers can watch, then saves a connection to
 * that server and selects it. addBigStore writes an enlarged copy of the server's data to a temp
 * file and hands its path over through the connector.data system property. The other helpers act
 * on screens as a user would and then call settle, which alternates idling the main looper with
 * checking that executor until both are quiet several rounds running.
 */
package com.ixvizo.newdesignassistant;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.Arastta.MobileAssistant.R;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvizo.newdesignassistant.app_widget.UpdateWidgetService;
import com.ixvizo.newdesignassistant.connection.ConnectionSettings;
import com.ixvizo.newdesignassistant.database.StoreDao;
import com.ixvizo.newdesignassistant.util.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import billing.BillingService;
import connector.ConnectorServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a fresh connector stand-in, a store connection to it in the app's database (made
 * current), the billing stand-in bound as the device would, and a way to let the app's background tasks and their results finish.
 */
public final class TestStore {
    /**
     * The server started by the latest addStore. It is static so StartApp can read its URL and the
     * next addStore can stop it.
     */
    public static ConnectorServer connector;
    /**
     * settle reads this executor's active count and queue to decide when background work is done.
     * It is null until the first addStore, and until then settle only idles the looper.
     */
    private static ThreadPoolExecutor tasks;

    private TestStore() {
    }

    /** Starts a fresh connector stand-in and adds a connection to it as the current store. */
    public static ConnectionSettings addStore() throws Exception {
        FreshProcess.reset();
        // The lock library keeps its PIN and last-active time in a process-wide instance: each test
        // starts without a PIN, active now on this test's clock.
        LockManager.getInstance().getAppLock().setPasscode(null);
        LockManager.getInstance().getAppLock().setLastActiveMillis();
        BillingService.install(RuntimeEnvironment.getApplication());
        // The previous server is stopped first, so only one server from these helpers runs at a
        // time.
        if (connector != null) {
            connector.stop();
        }
        // Port 0 lets the system pick a free port; siteUrl below reads the chosen one from port().
        connector = ConnectorServer.start(0);
        // One thread: on a device AsyncTask.execute runs the app's tasks one after another.
        tasks = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Routing AsyncTask to this executor is what lets settle see pending tasks. A new executor
        // per call means work left by an earlier test isn't counted here.
        ShadowPausedAsyncTask.overrideExecutor(tasks);

        ConnectionSettings store = new ConnectionSettings();
        store.title = "Test store";
        // siteUrl holds the host, the port and a trailing slash, with no scheme; useSsl stays at
        // its default.
        store.siteUrl = "127.0.0.1:" + connector.port() + "/";
        store.username = "admin";
        store.passwordMd5 = AppUtils.md5("admin123");
        store.statusColors = "";
        store.currency = "not_set";
        store.orderStatuses = "";
        store.pushStatuses = "-1";
        store.storeGroupId = -1;
        store.getTitle = 1;
        store.pushNewOrder = 1;
        store.pushNewCustomer = 1;
        store.showProductThumb = 1;
        // The connection is saved first so it has an id, and then made current. The object
        // returned is the one MainApp holds, so a test that changes its fields changes what the
        // app reads.
        store.id = new StoreDao(RuntimeEnvironment.getApplication()).insertStore(store);
        MainApp.getInstance().selectConnection(store.id);
        return MainApp.getInstance().getCurrentConnection();
    }

    /**
     * As addStore, on the stand-in's data plus 30 copies (ids 101..130) of the first customer, order
     * (of customer 1), product and abandoned cart, the last order and cart with 30 lines: more than a page of each.
     */
    public static ConnectionSettings addBigStore() throws Exception {
        // Reads the server's default data file as UTF-8 JSON. It is changed in memory only and
        // written to a temp file, never back to its source.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(ConnectorServer.defaultDataPath())),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (String name : new String[]{"customers", "orders", "products", "carts"}) {
            JsonArray rows = data.getAsJsonArray(name);
            JsonObject copy = null;
            // Each list gets 30 deep copies of its first row, with ids 101 to 130 as strings. When
            // the loop ends, copy holds the row with id 130.
            for (int id = 101; id <= 130; id++) {
                copy = rows.get(0).deepCopy().getAsJsonObject();
                copy.addProperty("id", String.valueOf(id));
                rows.add(copy);
            }
            // Only that last copy's items grow to 30 entries, by repeating its first line. Because
            // it is a deep copy, the first row's items are unchanged, and a list without items is
            // skipped by the null check.
            JsonArray items = copy.getAsJsonArray("items");
            while (items != null && items.size() < 30) items.add(items.get(0));
        }
        File file = File.createTempFile("store", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The property is set only around addStore, where the server starts. finally clears it
        // even if addStore throws, so later addStore calls get the default data.
        System.setProperty("connector.data", file.getPath());
        try {
            return addStore();
        } finally {
            System.clearProperty("connector.data");
        }
    }

    /** Lays a list out and scrolls it to its end, as the user does, and lets the loading finish. */
    public static void scrollToEnd(RecyclerView rows) throws InterruptedException {
        // An exact 480 by 800 size gives the list a screen-sized viewport, and layout creates its
        // rows. Scrolling 100000 pixels goes past any content to the last row, which in the paging
        // tests makes the next page load.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        rows.scrollBy(0, 100000);
        settle();
    }

    /** Starts the main screen, opens the section at that position and returns the section's fragment (by its tag). */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T openSection(int position, String tag) throws InterruptedException {
        // settle runs twice: first for the screen's own loading, then for the section's loading
        // after selectPage. The cast to T is unchecked, so a wrong tag only fails where the caller
        // uses the fragment.
        OnePaneActivity main = Robolectric.buildActivity(OnePaneActivity.class).setup().get();
        settle();
        main.selectPage(position);
        settle();
        return (T) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Lays a list out tall enough to bind all its rows. */
    public static <T extends View> T laidOut(T list) {
        // 4000 pixels is tall enough that the rows these tests use are bound, so
        // findViewByPosition can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** Pulls the list under the view down to refresh, as the user does, and lets the loading finish. */
    public static void pullToRefresh(View root) throws InterruptedException {
        SwipeRefreshLayout pull = root.findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        settle();
    }

    /** Picks a period in the screen's date dialog (10 = the whole period) and lets the loading finish. */
    public static void choosePeriod(Activity screen, int index) throws InterruptedException {
        // Clicking the date spinner opens a framework AlertDialog listing the periods. The item is
        // clicked with index as both its position and its id.
        screen.findViewById(R.id.spinner_date).performClick();
        ListView periods = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        periods.performItemClick(null, index, index);
        settle();
    }

    /** Runs the widget update services the app asked for, as the system would, and lets the loading finish. */
    public static void runWidgetServices() throws InterruptedException {
        Intent started;
        // Drains every service start the app recorded, whatever its class. Only
        // UpdateWidgetService intents are run, and handleIntent does that work synchronously on
        // this thread.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && started.getComponent().getClassName().equals(UpdateWidgetService.class.getName())) {
                Robolectric.buildIntentService(UpdateWidgetService.class, started).create().handleIntent();
            }
        }
        settle();
    }

    /** Runs the main looper and waits for background tasks until both stay quiet. */
    public static void settle() throws InterruptedException {
        // Stops after three quiet rounds in a row, or after 400 rounds if work keeps coming;
        // hitting that limit (at least 8 seconds of sleep) does not fail the test. A busy round
        // resets the count, so about 90 ms must pass with no active or queued task.
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The queue holds tasks waiting behind the single thread, and getActiveCount covers
            // the one running, so both are checked.
            boolean busy = tasks != null && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty());
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(busy ? 20 : 30);
        }
        // A last idle runs the results posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
