package com.ixvizo.newdesignassistant;

import android.os.Looper;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.ixvizo.newdesignassistant.connection.ConnectionSettings;
import com.ixvizo.newdesignassistant.database.StoreDao;
import com.ixvizo.newdesignassistant.util.AppUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
    public static ConnectorServer connector;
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
        if (connector != null) {
            connector.stop();
        }
        connector = ConnectorServer.start(0);
        tasks = new ThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        ShadowPausedAsyncTask.overrideExecutor(tasks);

        ConnectionSettings store = new ConnectionSettings();
        store.title = "Test store";
        store.siteUrl = "127.0.0.1:" + connector.port() + "/";
        store.username = "admin";
        store.storePath = AppUtils.md5("admin123");
        store.apiPassword = "";
        store.apiUser = "not_set";
        store.token = "";
        store.defaultStoreId = "-1";
        store.readTimeout = -1;
        store.connectTimeout = 1;
        store.retryCount = 1;
        store.storeCount = 1;
        store.lastCheck = 1;
        store.id = new StoreDao(RuntimeEnvironment.getApplication()).insertStore(store);
        MainApp.getInstance().selectConnection(store.id);
        return MainApp.getInstance().getCurrentConnection();
    }

    /** Runs the main looper and waits for background tasks until both stay quiet. */
    public static void settle() throws InterruptedException {
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = tasks != null && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty());
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(busy ? 20 : 30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
