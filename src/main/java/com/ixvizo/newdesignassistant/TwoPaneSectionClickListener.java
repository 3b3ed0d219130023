/*
 * Click handler for the two-pane navigation items. It maps each view id to a section index and
 * selects that page only when it differs from the current section.
 */
package com.ixvizo.newdesignassistant;

import android.view.View;

import com.Arastta.MobileAssistant.R;

class TwoPaneSectionClickListener implements View.OnClickListener {
    final TwoPaneActivity host;
    TwoPaneSectionClickListener(TwoPaneActivity activity)
    {
        host = activity;
    }

    @Override
    public void onClick(View v) {
        final int section;
        if (v.getId() == R.id.md_dashboard)
            section = 0;
        else if (v.getId() == R.id.md_orders)
            section = 1;
        else if (v.getId() == R.id.md_customers)
            section = 2;
        else if (v.getId() == R.id.md_products)
            section = 3;
        else if (v.getId() == R.id.md_abandoned_carts)
            section = 4;
        else
            section = -1;

        // Any other view gives -1, which is still passed to selectPage when the current section is
        // not already -1.
        if (host.currentSection != section) {

            if (v.getId() == R.id.md_orders)
            {
                // The title is read before it is cleared, so the reload flag is set only when a title
                // was set.
                if (MainApp.getInstance().getTitle() != null)
                    MainApp.getInstance().setReloadPending(true);
                // The title is cleared even when no reload was flagged.
                MainApp.getInstance().setTitle(null);
            }

            host.selectPage(section);
        }
    }
}
