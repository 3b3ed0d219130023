/*
 * Callback that receives a chosen range as start and end times in milliseconds.
 */
package com.ixvizo.newdesignassistant.dashboard;

public interface DateRangeListener{

    void onDateRangeSelected(long startTime, long endTime);
}
