/*
 * Turns a date period spinner position into a date range for the widget's stats. The range is
 * returned as a map with "date_from" and "date_to" strings in month/day/year form. Positions 0 to
 * 5 pass a named period key and the formatter to the shared CommonSettings instance. Any other
 * position yields a single day, today to today.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.app.Activity;
import android.content.Context;

import com.ixvizo.newdesignassistant.util.CommonSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DatePeriodHelper {

    /**
     * Neither context nor activity is read here. The returned map always has both keys set, though
     * the values come from whatever CommonSettings put in its range.
     */
    public HashMap<String, String> getDateRange(int mDatePeriodPos, Context context, Activity activity) {
        HashMap<String, String> map = new HashMap<>();
        // Both ends use month/day/year with four-digit years and ASCII digits.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        String currentDate = formatter.format(new Date());
        String dateFrom = "";
        String dateTo = currentDate;

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        HashMap<String, String> range = null;
        CommonSettings commonSettings = CommonSettings.getInstance();

        switch (mDatePeriodPos) {
            case 0:
                range = commonSettings.getDateRange("today", formatter);
                break;
            case 1:
                range = commonSettings.getDateRange("3_days", formatter);
                break;
            case 2:
                range = commonSettings.getDateRange("this_week", formatter);
                break;
            case 3:
                range = commonSettings.getDateRange("this_month", formatter);
                break;
            case 4:
                range = commonSettings.getDateRange("this_quarter", formatter);
                break;
            case 5:
                range = commonSettings.getDateRange("this_year", formatter);
                break;
            // Unknown positions, including negative ones, give a one-day range. For example,
            // position 9 yields date_from and date_to both equal to the current date.
            default:
                dateFrom = currentDate;
                break;
        }
        // A non-null range replaces both ends. dateTo's default of today only survives when no
        // named period matched.
        if (range != null) {
            dateFrom = range.get("date_from");
            dateTo = range.get("date_to");
        }

        map.put("date_from", dateFrom);
        map.put("date_to", dateTo);

        return map;
    }
}
