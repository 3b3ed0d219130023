/*
 * Toggles a status's selection when its row in StatusFilterDialog is tapped and keeps the dialog's
 * selectedCount in step. The check-all box and checkAllState become checked and 1 only when every
 * status is selected, and otherwise unchecked and 0.
 */
package com.ixvizo.newdesignassistant.connection;

import android.view.View;
import android.widget.AdapterView;

import com.ixvizo.newdesignassistant.orders.StatusModel;

import java.util.List;

class StatusItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final StatusFilterDialog dialog;
    final List statuses;

    StatusItemClickListener(StatusFilterDialog statusfilterdialog, List list)
    {
        this.dialog = statusfilterdialog;
        this.statuses = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        StatusModel statusmodel = dialog.adapter.getItem(position);
        boolean selected = false;
        if(!statusmodel.isSelected())
            selected = true;
        statusmodel.setSelected(selected);
        if(!selected)
            dialog.selectedCount--;
        else
            dialog.selectedCount++;
        // For example, with 5 statuses, selecting the fifth makes the count 5 and checks the box;
        // unselecting any one clears it again.
        if(dialog.selectedCount == statuses.size())
        {
            dialog.checkAllState = 1;
            dialog.checkAll.setChecked(true);
        } else
        {
            dialog.checkAllState = 0;
            dialog.checkAll.setChecked(false);
        }
    }
}
