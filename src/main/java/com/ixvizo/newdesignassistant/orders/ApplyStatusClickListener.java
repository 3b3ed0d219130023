/*
 * Handles the Apply button of the order status dialog. It uses the spinner position to pick the
 * matching ContentValues from statuses, which is in the same order as the spinner items. It
 * records that entry as the manager's selectedStatus and calls changeStatus with a notify flag of
 * 1 or 0 and the typed comment.
 */
package com.ixvizo.newdesignassistant.orders;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

class ApplyStatusClickListener implements DialogInterface.OnClickListener {
    final OrderStatusManager manager;
    final Spinner spinner;
    final List statuses;
    final CheckBox notifyCustomer;
    final EditText comment;

    ApplyStatusClickListener(OrderStatusManager manager, Spinner statusSpinner, List statuses, CheckBox notifyCustomer, EditText comment)
    {
        this.manager = manager;
        this.spinner = statusSpinner;
        this.statuses = statuses;
        this.notifyCustomer = notifyCustomer;
        this.comment = comment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int position = spinner.getSelectedItemPosition();
        // getSelectedItemPosition gives -1 when nothing is selected, and then the click does
        // nothing. For example, position 2 takes statuses.get(2).
        if (position >= 0) {
            // This must be set before changeStatus, which reads the code from selectedStatus.
            manager.selectedStatus = (ContentValues)statuses.get(position);

            int isNotify = 0;
            if (notifyCustomer.isChecked()) {
                isNotify = 1;
            }

            String commentText = comment.getText().toString();

            manager.changeStatus(isNotify, commentText);
        }
    }
}
