/*
 * Handles the date dialog's positive button by copying both pickers' chosen days into the owning
 * DateRangeDialog as millisecond timestamps. That dialog later reports them from onDismiss.
 */
package com.ixvizo.newdesignassistant.dashboard;

import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final DateRangeDialog dialog;
    final DatePicker startPicker;
    final DatePicker endPicker;

    PositiveClickListener(DateRangeDialog dialog, DatePicker startDate, DatePicker endDate) {
        this.dialog = dialog;
        this.startPicker = startDate;
        this.endPicker = endDate;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Hour, minute and second default to zero, so each timestamp is the start of the chosen
        // day in the default time zone. getMonth is zero-based, as GregorianCalendar expects.
        Calendar calendar = new GregorianCalendar(
                this.startPicker.getYear(),
                this.startPicker.getMonth(),
                this.startPicker.getDayOfMonth());
        this.dialog.startDate = calendar.getTimeInMillis();
        calendar = new GregorianCalendar(
                this.endPicker.getYear(),
                this.endPicker.getMonth(),
                this.endPicker.getDayOfMonth());
        this.dialog.endDate = calendar.getTimeInMillis();
    }
}
