/*
 * Resets static state between Robolectric tests. It nulls the named static fields through
 * reflection and puts the starting fragment tag back. reset must run before a test builds any
 * activity.
 */
package com.ixvizo.newdesignassistant;

import com.ixvizo.newdesignassistant.customers.tabs.AddressesFragment;
import com.ixvizo.newdesignassistant.customers.tabs.OrderAddressesFragment;
import com.ixvizo.newdesignassistant.customers.tabs.OrdersListFragment;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;
import com.ixvizo.newdesignassistant.util.CommonSettings;

import java.lang.reflect.Field;

/**
 * Test helper: Robolectric makes a new application for each test but keeps static fields, so the
 * singletons that cache the application context (and its preferences) or a screen would carry one test's
 * state into the next. This clears them, as a new process would.
 */
final class FreshProcess {
    private FreshProcess() {
    }

    static void reset() throws Exception {
        clear(PreferenceController.class, "instance", "appContext");
        clear(CommonSettings.class, "instance", "appContext");
        clear(PermissionManager.class, "instance", "appContext");
        clear(OrdersListFragment.class, "instance");
        clear(AddressesFragment.class, "instance");
        clear(OrderAddressesFragment.class, "instance");
        // Restored to dashboardFragment, the section the tests expect to see first.
        ParentActivity.currentFragmentTag = "dashboardFragment";
    }

    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            // getDeclaredField throws NoSuchFieldException for a renamed or removed field, so a
            // stale name fails every test at setup instead of leaving state behind.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // A null receiver is valid only for static fields; an instance field named here would
            // throw.
            field.set(null, null);
        }
    }
}
