/*
 * Apply button of the customer filter dialog: stores the checkbox state, closes the dialog,
 * updates the filter icon and reloads the list.
 */
package com.ixvizo.newdesignassistant.customers;

import android.view.View;
import android.widget.CheckBox;

class FilterApplyListener implements View.OnClickListener {

    final CheckBox checkBox;
    final CustomersListFragment fragment;

    FilterApplyListener(CustomersListFragment fragment, CheckBox orders) {
        this.fragment = fragment;
        this.checkBox = orders;
    }

    @Override
    public void onClick(View v) {
        if (checkBox.isChecked())
            fragment.setWithOrdersOnly(true);
        else
            fragment.setWithOrdersOnly(false);
        // The button's own listener replaced the default, so the dialog must be dismissed here.
        fragment.customerFilterDialog.dismiss();

        fragment.updateOrdersFilterState();
        fragment.onRefreshClick();
    }
}
