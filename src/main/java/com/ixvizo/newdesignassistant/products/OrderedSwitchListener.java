/*
 * Forwards every check change of the action-bar switch to the fragment, which reads the switch's
 * own state instead of isChecked.
 */
package com.ixvizo.newdesignassistant.products;

import android.widget.CompoundButton;

class OrderedSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final ProductsFragment fragment;

    OrderedSwitchListener(ProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.onOrderedSwitchChanged();
    }
}
