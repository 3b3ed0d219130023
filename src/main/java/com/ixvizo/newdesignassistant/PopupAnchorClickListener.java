/*
 * Click listener that opens the popup below the clicked view, as wide as that view and offset 10
 * px right and 16 px up.
 */
package com.ixvizo.newdesignassistant;

import android.view.View;
import android.widget.PopupWindow;

class PopupAnchorClickListener implements View.OnClickListener {
    final TwoPaneActivity activity;
    final PopupWindow popupWindow;

    PopupAnchorClickListener(TwoPaneActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        popupWindow.setWidth(view.getWidth());
        popupWindow.showAsDropDown(view, 10, -16);
    }
}
