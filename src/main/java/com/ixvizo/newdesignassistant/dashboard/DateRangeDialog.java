/*
 * Date-range picker dialog with two DatePickers. setPendingRange, called before the dialog is
 * shown, presets the pickers. The positive button's PositiveClickListener writes the chosen days
 * into startDate and endDate as milliseconds. onDismiss then passes those fields to the hosting
 * activity, which must implement DateRangeListener.
 */
package com.ixvizo.newdesignassistant.dashboard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;

import com.Arastta.MobileAssistant.R;

import java.util.Calendar;

public class DateRangeDialog extends DialogFragment{

    long startDate, endDate;
    /**
     * Initial picker values in milliseconds; a value of 0 or below leaves that picker at its
     * default date.
     */
    long pendingStart, pendingEnd;

    public void setPendingRange(long start, long end){
        this.pendingStart = start;
        this.pendingEnd = end;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance){
        AlertDialog.Builder builder;

        View view = View.inflate(getActivity(), R.layout.date_dialog_content, null);
        Calendar calendar = Calendar.getInstance();

        // This local DatePicker shadows the long field of the same name; that field is set only by
        // PositiveClickListener.
        DatePicker startDate = (DatePicker) view.findViewById(R.id.start_date);
        if(pendingStart > 0){
            calendar.setTimeInMillis(pendingStart);
            // Calendar months are zero-based, which matches what DatePicker.updateDate expects.
            startDate.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        }

        DatePicker endDate = (DatePicker) view.findViewById(R.id.end_date);
        if(pendingEnd > 0){
            calendar.setTimeInMillis(pendingEnd);
            endDate.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        }

        builder = new AlertDialog.Builder(getActivity()).setView(view)
                .setTitle(getResources().getString(R.string.date_range))
                .setPositiveButton(R.string.positive_button, new PositiveClickListener(this, startDate, endDate));
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog){
        // Runs on every dismissal, including back presses. In that case the listener receives the
        // last stored values, which stay 0 if the positive button was never pressed on this
        // instance.
        DateRangeListener listener = (DateRangeListener)getActivity();
        if(listener != null){
            listener.onDateRangeSelected(startDate, endDate);
        }
        this.dismissAllowingStateLoss();
    }
}
