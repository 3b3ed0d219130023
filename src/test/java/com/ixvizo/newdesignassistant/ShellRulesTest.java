/*
 * Checks three pieces of app logic: the from/to days CommonSettings returns for each period index,
 * PermissionManager's gating of features by the current connection's module version and its
 * revision-string parsing, and the messages ErrorNotifier returns, toasts or shows in dialogs. The
 * range and day helpers turn the returned yyyy-MM-dd strings into Calendars and back. As a result,
 * every date comparison is made on formatted day strings, not on Calendar instances with their
 * time of day.
 */
package com.ixvizo.newdesignassistant;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ixvizo.newdesignassistant.connection.ConnectionError;
import com.ixvizo.newdesignassistant.connection.ConnectionSettings;
import com.ixvizo.newdesignassistant.util.CommonSettings;
import com.ixvizo.newdesignassistant.util.ErrorNotifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the shell's jobs rest on: date periods, module versions, error messages. */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {
    /**
     * This one formatter is passed to getDateRangeByIndex and also used by the helpers to parse
     * and print. The strings the app writes and the strings the test reads therefore share one
     * pattern, and Locale.US keeps that pattern's digits independent of the machine's locale.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Every test starts with FreshProcess.reset, whatever the previous test stored.
     */
    @Before
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    /**
     * Parses the date_from and date_to strings of one period into Calendars at positions 0 and 1.
     * It is only used for indexes 0 to 9, because index 10 carries empty strings and is checked on
     * the raw map instead.
     */
    private Calendar[] range(int index) throws Exception {
        HashMap<String, String> r = CommonSettings.getInstance().getDateRangeByIndex(index, format);
        Calendar from = Calendar.getInstance();
        from.setTime(format.parse(r.get("date_from")));
        Calendar to = Calendar.getInstance();
        to.setTime(format.parse(r.get("date_to")));
        return new Calendar[]{from, to};
    }

    /**
     * Works on a clone so the caller's range is left unchanged. A negative addDays crosses month
     * and year ends: the first of a month with -1 gives the last day of the month before.
     */
    private String day(Calendar c, int addDays) {
        Calendar d = (Calendar) c.clone();
        d.add(Calendar.DATE, addDays);
        return format.format(d.getTime());
    }

    private String day(Calendar c) {
        return day(c, 0);
    }

    @Test
    public void datePeriodsAreWholeAdjoiningRanges() throws Exception {
        // With this value stored, the week assertions below expect Monday as the first day. commit
        // writes synchronously, so the setting is in place before the first range is asked for.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("WeekStarts", "2").commit();
        String today = format.format(new Date());

        // Index 0 is a one-day range on today, and index 1 is the single day before it.
        Calendar[] t = range(0);
        assertEquals(today, day(t[0]));
        assertEquals(today, day(t[1]));
        Calendar[] yesterday = range(1);
        assertEquals(day(t[0], -1), day(yesterday[0]));
        assertEquals(day(yesterday[0]), day(yesterday[1]));

        // Indexes 2 and 3: the current week contains today and runs seven days from its Monday.
        // The previous week covers days -7 to -1 counted from that Monday.
        Calendar[] week = range(2), prevWeek = range(3);
        assertEquals(Calendar.MONDAY, week[0].get(Calendar.DAY_OF_WEEK));
        assertEquals(day(week[0], 6), day(week[1]));
        assertTrue(day(week[0]).compareTo(today) <= 0 && day(week[1]).compareTo(today) >= 0);
        assertEquals(day(week[0], -7), day(prevWeek[0]));
        assertEquals(day(week[0], -1), day(prevWeek[1]));

        // Indexes 4 and 5: the month runs from the 1st to its actual last day, which is 28 to 31
        // depending on the month. The previous month ends the day before this one starts and
        // begins on its own 1st.
        Calendar[] month = range(4), prevMonth = range(5);
        assertEquals(1, month[0].get(Calendar.DAY_OF_MONTH));
        assertEquals(month[0].getActualMaximum(Calendar.DAY_OF_MONTH), month[1].get(Calendar.DAY_OF_MONTH));
        assertEquals(day(month[0], -1), day(prevMonth[1]));
        assertEquals(1, prevMonth[0].get(Calendar.DAY_OF_MONTH));

        // Indexes 6 and 7: a quarter starts on the 1st of a month whose zero-based index divides
        // by 3, so January, April, July or October. The previous quarter starts three months
        // earlier and ends the day before the current one.
        Calendar[] quarter = range(6), prevQuarter = range(7);
        assertEquals(0, quarter[0].get(Calendar.MONTH) % 3);
        assertEquals(1, quarter[0].get(Calendar.DAY_OF_MONTH));
        assertEquals(day(quarter[0], -1), day(prevQuarter[1]));
        Calendar quarterBefore = (Calendar) quarter[0].clone();
        quarterBefore.add(Calendar.MONTH, -3);
        assertEquals(day(quarterBefore), day(prevQuarter[0]));

        // Indexes 8 and 9: the year starts on day 1, and last year starts on its own day 1 and
        // ends the day before.
        Calendar[] year = range(8), lastYear = range(9);
        assertEquals(1, year[0].get(Calendar.DAY_OF_YEAR));
        assertEquals(day(year[0], -1), day(lastYear[1]));
        assertEquals(1, lastYear[0].get(Calendar.DAY_OF_YEAR));

        // Index 10 is the whole period and has no bounds: both keys hold empty strings instead of
        // dates.
        HashMap<String, String> full = CommonSettings.getInstance().getDateRangeByIndex(10, format);
        assertEquals("", full.get("date_from"));
        assertEquals("", full.get("date_to"));
    }

    @Test
    public void featuresNeedTheirModuleVersion() throws Exception {
        // The checks read the current connection's moduleVersion directly. Changing the field on
        // the returned object, without saving it, is enough to change the answers below.
        ConnectionSettings store = TestStore.addStore();
        PermissionManager permissions = PermissionManager.getInstance();
        store.moduleVersion = 0;
        assertFalse(permissions.hasPermission(5005));
        assertFalse(permissions.hasPermission(5004));
        // Features without a requirement for this platform are always there.
        assertTrue(permissions.hasPermission(5001));
        assertTrue(permissions.hasPermission(5003));
        // Raising the version to 1 is enough for 5005; the test asks nothing about 5004 at this
        // version.
        store.moduleVersion = 1;
        assertTrue(permissions.hasPermission(5005));

        // parseVersion takes the number out of a revision keyword string. For text without one,
        // such as the word null, it gives 0.
        assertEquals(57, PermissionManager.parseVersion("$Revision: 57 $"));
        assertEquals(0, PermissionManager.parseVersion("null"));
        // A connection straight from the constructor, with its default moduleVersion, does not
        // count as up to date.
        assertFalse(permissions.isModuleUpToDate(new ConnectionSettings()));
    }

    @Test
    public void errorCodesGiveTheirMessages() throws Exception {
        // The activity is built without setup, so none of the screen's own loading runs. The
        // notifier gets it for both constructor arguments.
        OnePaneActivity screen = Robolectric.buildActivity(OnePaneActivity.class).get();
        ErrorNotifier notifier = new ErrorNotifier(screen, screen);
        // getErrorMessage only returns text and shows nothing. It gives null for 200, its own text
        // for 404, and a fallback for codes it doesn't know.
        assertNull(notifier.getErrorMessage(200));
        assertEquals("Unknown connection error.", notifier.getErrorMessage(1555577));
        assertEquals("Neither the connector module nor the bridge was found on the store.", notifier.getErrorMessage(404));

        // The toast is posted to the main looper, so the looper must idle before ShadowToast can
        // see it.
        notifier.showError(1555550);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());

        // A ConnectionError carrying only errorText is toasted with its HTML tags stripped to
        // plain text.
        ConnectionError textOnly = new ConnectionError();
        textOnly.errorText = "Store says <b>no</b>";
        notifier.handleResponse(textOnly);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Store says no", ShadowToast.getTextOfLatestToast());

        // The version codes open the dialog instead, one at a time.
        notifier.showError(1555573);
        // This call comes while the first code's dialog is still open, so the latest dialog still
        // shows 1555573's message.
        notifier.showError(1555572);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The connector module was not found on the store.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Dismissing the dialog and idling frees the slot, so the same code 1555572 that was
        // dropped before now opens its own dialog.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        notifier.showError(1555572);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please update the connector module on your store.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
