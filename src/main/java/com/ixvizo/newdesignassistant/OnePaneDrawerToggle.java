/*
 * Drawer toggle for the one-pane layout. It hides the soft keyboard when the drawer opens. When
 * the drawer closes, it runs any deferred work and reloads the fragments if the selected
 * connection changed while the drawer was open.
 */
package com.ixvizo.newdesignassistant;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class OnePaneDrawerToggle extends ActionBarDrawerToggle {
    final OnePaneActivity host;
    OnePaneDrawerToggle(OnePaneActivity onePaneActivity, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDescRes, int closeDescRes)
    {
        super(activity, drawerLayout, toolbar, openDescRes, closeDescRes);
        host = onePaneActivity;
    }

    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        host.invalidateOptionsMenu();

        //in case that there is a runnable pending
        if (host.runnable != null) {
            // Posting delays the work until after this callback returns, and clearing the field
            // makes it run only once.
            new Handler().post(host.runnable);
            host.runnable = null;
        }

        host.setDrawerExpanded(false);
        // Fragments reload only when the current connection's id differs from the one last shown.
        // For example, if the last id was 3 and the current one is 5, the listener stores 5 and
        // refreshes; closing with 3 still selected does nothing.
        if (MainApp.getInstance().getCurrentConnection() != null) {
            if (host.currentConnectionId != MainApp.getInstance().
                    getCurrentConnection().id) {
                host.currentConnectionId = MainApp.
                        getInstance().getCurrentConnection().id;
                host.refreshFragments(false);
            }
        } else {
            // With no connection, the id is reset to -1 and the fragments refresh on every close,
            // not only when something changed.
            host.currentConnectionId = -1;

            host.refreshFragments(true);
        }
    }

    /**
     * Called when a drawer has settled in a completely open state.
     * The drawer is interactive at this point.
     *
     * @param drawerView Drawer view that is now open
     */
    public void onDrawerOpened(View drawerView) {
        View view = host.activity.getCurrentFocus();

        InputMethodManager imm = (InputMethodManager)
                host.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (view != null)
        {
            // Hiding the keyboard needs the focused view's window token; when no view has focus,
            // this step is skipped.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        super.onDrawerOpened(drawerView);
    }
}
