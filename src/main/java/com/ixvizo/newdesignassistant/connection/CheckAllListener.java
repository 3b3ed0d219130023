/*
 * Toggles the dialog's check-all state, 0 or -1 to 1 and 1 to -1, then reloads the statuses so
 * every row follows it.
 */
package com.ixvizo.newdesignassistant.connection;

import android.view.View;

class CheckAllListener implements View.OnClickListener {
    final StatusFilterDialog outer;

    CheckAllListener(StatusFilterDialog outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View checkboxView) {
        outer.checkAllState = (outer.checkAllState <= 0 ? 1 : -1);
        outer.loadStatuses();
    }
}
