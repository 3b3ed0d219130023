/*
 * Sliding-pane listener that acts only when the pane closes. It then refreshes the fragments the
 * same way the one-pane drawer does when it closes.
 */
package com.ixvizo.newdesignassistant;

import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;

class TwoPaneSlideListener implements SlidingPaneLayout.PanelSlideListener {
    final TwoPaneActivity host;
    TwoPaneSlideListener(TwoPaneActivity activity)
    {
        host = activity;
    }
    public void onPanelSlide(View panel, float slideOffset) {
    }

    public void onPanelOpened(View panel) {
    }

    public void onPanelClosed(View panel) {
        host.setDrawerExpanded(false);
        if (MainApp.getInstance().getCurrentConnection() != null) {
            if (host.currentConnectionId != MainApp.getInstance().
                    getCurrentConnection().id) {
                // If the toolbar title exists, it shows the new connection's username before the
                // fragments reload.
                if (host.toolbarTitle != null)
                    host.toolbarTitle.setText(MainApp.getInstance().
                            getCurrentConnection().username);
                host.currentConnectionId = MainApp.
                        getInstance().getCurrentConnection().id;
                host.refreshFragments(false);
            }
        } else {
            // With no connection, every close resets the id to -1 and refreshes the fragments with
            // true.
            host.currentConnectionId =  -1;

            host.refreshFragments(true);
        }
    }

}
