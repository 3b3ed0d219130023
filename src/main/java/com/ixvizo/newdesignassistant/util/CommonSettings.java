/*
 * Process-wide settings helper backed by MainApp's application context and the default shared
 * preferences. getInstance caches that context and the single instance, and the instance methods
 * read preferences through the context to apply the chosen language, build date ranges for report
 * periods, check saved timestamps and pick a search query. The static color lookups read the
 * colors JSON of the current connection or a given one and need no instance. getDateRangeByIndex
 * maps list positions to the period codes that getDateRange understands.
 */
package com.ixvizo.newdesignassistant.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.ParentActivity;
import com.ixvizo.newdesignassistant.connection.ConnectionSettings;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Class to store common app settings.
 */
public class CommonSettings {
	/**
	 * Created lazily on the first getInstance call; after that the whole process shares this one
	 * instance.
	 */
	private static CommonSettings instance;
	/**
	 * Static, so every caller shares it. Only getInstance assigns it, and only while it is still
	 * null, so the first context fetched is kept for the life of the process.
	 */
	private static Context appContext;

	private CommonSettings() {
	}

	/**
	 * Caches the application context from MainApp on the first call. The instance methods read
	 * preferences and resources through it, so obtain the instance through here before using them.
	 */
	public static CommonSettings getInstance() {
		if (appContext == null) {
			appContext = MainApp.getInstance().getAppContext();
		}
		if (instance == null) {
			instance = new CommonSettings();
		}

		return instance;
	}

	/**
	 * Get key for using in shared preferences to store store_id
	 *
	 * @return storeId key
	 */
	public static String getStoreIdKey(ConnectionSettings connection) {
		// The key is the same for every connection; the argument does not change it.
		return "store_id";
	}

	/**
	 * Apply current language in app settings
	 */
	public void applyLanguage() {
		// The same default preference store also holds "WeekStarts", which getDateRange reads.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
		String defaultLang = "en";

		// System resources give the device language even after earlier calls replaced the app's
		// own locale. Any failure keeps "en".
		try {
			if (Resources.getSystem().getConfiguration().locale != null)
				defaultLang = Resources.getSystem().getConfiguration().locale.getLanguage();
		} catch (Exception e) {
		}
		Logger.log("defaultLang: " + defaultLang);

		// A missing or empty "Lang" is stored as "auto_select" with a synchronous commit, so later
		// reads see the same value.
		String lang = pref.getString("Lang", "");
		if (lang.equals("")) {
			lang = "auto_select";
			SharedPreferences.Editor prefEditor = pref.edit();
			prefEditor.putString("Lang", "auto_select");
			prefEditor.commit();
		}
		// "auto_select" resolves to the device language on every call, so it follows system
		// changes.
		if (lang.equals("auto_select"))
			lang = defaultLang;

		// Locale lowercases the language it is given, so "EN" and "en" pick the same resources.
		Locale locale = new Locale(lang);
		// A value like "pt_BR" becomes language "pt" with country "BR". A value without "_" sets
		// the language only.
		if (lang.contains("_")) {
			// Only the first two parts are used, so "a_B_c" gives language a and country B.
			String[] langAr = lang.split("_");

			if (langAr[0] != null && langAr[1] != null)
				locale = new Locale(langAr[0], langAr[1]);
		}

		// Updates the shared app resources in place. Views inflated later use the new locale;
		// views already shown keep their text.
		Resources res = appContext.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = locale;
		res.updateConfiguration(conf, dm);
	}

	/**
	 * Get date range for specified period
	 *
	 * @param periodCode    code for period (today, yesterday, this_week, prev_week etc)
	 * @param requiredForPc date format for the result (MM/dd/yyyy if null)
	 * @return date range in HashMap, empty dates for unknown period code
	 */
	public HashMap<String, String> getDateRange(String periodCode, DateFormat requiredForPc) {
		// Both keys are always present, and the dates are inclusive and formatted with
		// requiredForPc. periodCode must not be null.
		HashMap<String, String> result = new HashMap<>();

		if (requiredForPc == null)
			requiredForPc = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		// Both ends start at today. Branches that move only one end, such as 3_days and 7_days,
		// keep today as the other end.
		String dateFrom = requiredForPc.format(new Date());
		String dateTo = dateFrom;
		// calendar starts at the current time of day. With a date-only format, such as the
		// default, only the day reaches the result.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		// Apply First day of the week to Calendar
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
		// WeekStarts values 1 to 7 match Calendar.SUNDAY to Calendar.SATURDAY. Anything outside
		// that range keeps the locale's first day of the week.
		String firstDayOfWeek = pref.getString("WeekStarts", "-1");
		if (firstDayOfWeek == null || firstDayOfWeek.equals(""))
			firstDayOfWeek = "-1";
		// Example: "2" makes Monday the first day. "-1", "0" and "8" fail the range check below
		// and keep the locale's default.
		int startDayOfWeek = AppUtils.parseInt(firstDayOfWeek);

		if (startDayOfWeek > 0 && startDayOfWeek <= 7) {
			try {
				calendar.setFirstDayOfWeek(startDayOfWeek);
			} catch (Exception e) {
			}
		}

		// Codes match exactly and are case-sensitive, so "Today" falls through to the unknown-code
		// branch.
		if (periodCode.equals("today")) {
			// dateFrom and dateTo already hold today's date
		} else if (periodCode.equals("yesterday")) {
			calendar.add(Calendar.DATE, -1);
			dateTo = requiredForPc.format(calendar.getTime());
			dateFrom = dateTo;
		} else if (periodCode.equals("3_days")) {
			// Going back 2 days makes the range cover 3 days including today; 7_days goes back 6
			// in the same way.
			calendar.add(Calendar.DATE, -2);
			dateFrom = requiredForPc.format(calendar.getTime());
		} else if (periodCode.equals("7_days")) {
			calendar.add(Calendar.DATE, -6);
			dateFrom = requiredForPc.format(calendar.getTime());
		} else if (periodCode.equals("this_week")) {
			// Moves to the first day of the current week according to firstDayOfWeek; adding 6
			// days then gives the week's last day.
			calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
			dateFrom = requiredForPc.format(calendar.getTime());

			// Example: with Monday first, a Thursday moves back to that week's Monday, and 6 days
			// later is that week's Sunday.
			calendar.add(Calendar.DAY_OF_YEAR, 6);
			dateTo = requiredForPc.format(calendar.getTime());
		} else if (periodCode.equals("prev_week")) {
			// Days since the start of this week. Example: Wednesday (4) with Monday (2) as first
			// day gives 2, so going back 2 + 7 = 9 days lands on last week's Monday, and 6 days
			// later is Sunday. Sunday (1) with Monday first gives -1, which wraps to 6.
			int daysDiff = calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek();
			if (daysDiff < 0)
				daysDiff += 7;
			calendar.add(Calendar.DATE, -(daysDiff) - 7);
			dateFrom = requiredForPc.format(calendar.getTime());

			calendar.add(Calendar.DATE, 6);
			dateTo = requiredForPc.format(calendar.getTime());
		} else if (periodCode.equals("this_month")) {
			// Day 1 is set first, so getActualMaximum below reads the current month's length.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			dateFrom = requiredForPc.format(calendar.getTime());

			// Day 1 plus (days in month - 1) is the last day; in a 30-day month, 1 + 29 = 30.
			calendar.add(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
			dateTo = requiredForPc.format(calendar.getTime());
		} else if (periodCode.equals("prev_month")) {
			// Day 1 minus one day is the previous month's last day. Going back (its length - 1)
			// days then reaches its day 1, e.g. from February 28 back 27 days to February 1.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			// add rolls across year boundaries, so in January this lands on December 31 of the
			// previous year.
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			dateTo = requiredForPc.format(calendar.getTime());

			// getActualMaximum is read after the step back, so it gives the previous month's
			// length, not the current month's.
			calendar.add(Calendar.DAY_OF_YEAR, -(calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - 1));
			dateFrom = requiredForPc.format(calendar.getTime());
		} else if (periodCode.equals("this_quarter")) {
			int monthFrom;
			int monthTo;
			// Example: May is 4, so it falls in case 3 to 5 and the quarter runs from April 1 to
			// June 30.
			int currentMonth = calendar.get(Calendar.MONTH);

			// Calendar.MONTH is 0-based, so 0 to 2 means January to March.
			switch (currentMonth) {
				case 0:
				case 1:
				case 2:
					monthFrom = 0;
					monthTo = 2;
					break;
				case 3:
				case 4:
				case 5:
					monthFrom = 3;
					monthTo = 5;
					break;
				case 6:
				case 7:
				case 8:
					monthFrom = 6;
					monthTo = 8;
					break;
				case 9:
				case 10:
				case 11:
					monthFrom = 9;
					monthTo = 11;
					break;
				// The default branch leaves monthFrom and monthTo definitely assigned, which the
				// compiler requires.
				default:
					monthFrom = 0;
					monthTo = 2;
			}
			// Month and day are both set before getTime, so a current day of 31 can't spill into
			// the month after a shorter target month.
			calendar.set(Calendar.MONTH, monthFrom);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			dateFrom = requiredForPc.format(calendar.getTime());

			calendar.set(Calendar.MONTH, monthTo);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			// Day 1 of the quarter's last month plus that month's length minus 1 gives its last
			// day, as in this_month.
			calendar.add(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
			dateTo = requiredForPc.format(calendar.getTime());
		} else if (periodCode.equals("prev_quarter")) {
			int monthFrom;
			int monthTo;
			int currentMonth = calendar.get(Calendar.MONTH);

			// Example: in August (7) the previous quarter is April to June of the same year; only
			// the first quarter has to change the year.
			switch (currentMonth) {
				case 0:
				case 1:
				case 2:
					monthFrom = 9;
					monthTo = 11;
					// From January to March the previous quarter is October to December of last
					// year, so the year is moved back one first.
					calendar.add(Calendar.YEAR, -1);
					break;
				case 3:
				case 4:
				case 5:
					monthFrom = 0;
					monthTo = 2;
					break;
				case 6:
				case 7:
				case 8:
					monthFrom = 3;
					monthTo = 5;
					break;
				case 9:
				case 10:
				case 11:
					monthFrom = 6;
					monthTo = 8;
					break;
				default:
					monthFrom = 0;
					monthTo = 2;
			}
			calendar.set(Calendar.MONTH, monthFrom);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			dateFrom = requiredForPc.format(calendar.getTime());

			calendar.set(Calendar.MONTH, monthTo);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.add(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
			dateTo = requiredForPc.format(calendar.getTime());
		} else if (periodCode.equals("this_year")) {
			// DAY_OF_YEAR 1 is January 1 of the calendar's current year.
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			dateFrom = requiredForPc.format(calendar.getTime());

			// Day 1 of next year minus one day gives December 31 of the current year.
			calendar.add(Calendar.YEAR, 1);
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			calendar.add(Calendar.DATE, -1);
			dateTo = requiredForPc.format(calendar.getTime());
		} else if (periodCode.equals("last_year")) {
			// The year moves back first, so both ends fall in last year. The end then uses
			// this_year's step of taking the next January 1 and going back one day.
			calendar.add(Calendar.YEAR, -1);
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			dateFrom = requiredForPc.format(calendar.getTime());

			calendar.add(Calendar.YEAR, 1);
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			calendar.add(Calendar.DATE, -1);
			dateTo = requiredForPc.format(calendar.getTime());
		} else {
			// Unknown codes give empty strings for both dates, not today's date.
			dateTo = "";
			dateFrom = "";
		}

		result.put("date_from", dateFrom);
		result.put("date_to", dateTo);

		return result;
	}

	/**
	 * Get date range for specified period by its index
	 *
	 * @param periodPos     index of period
	 * @param requiredForPc date format for the result (MM/dd/yyyy if null)
	 * @return date range in HashMap, today's range for unknown index
	 */
	public HashMap<String, String> getDateRangeByIndex(int periodPos, DateFormat requiredForPc) {
		// The format is defaulted here too, so every getDateRange call below gets the same
		// instance.
		if (requiredForPc == null)
			requiredForPc = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		// Starting with today's range means an index outside 0 to 10 still returns today.
		String todayDate = "today";
		HashMap<String, String> rangeDate = getDateRange(todayDate, requiredForPc);

		// Index order: 0 today, 1 yesterday, 2 and 3 this and the previous week, 4 and 5 the
		// months, 6 and 7 the quarters, 8 this year, 9 last year and 10 the full period. 3_days
		// and 7_days have no index.
		switch (periodPos) {
			case 0:
				rangeDate = getDateRange(todayDate, requiredForPc);
				break;
			case 1:
				rangeDate = getDateRange("yesterday", requiredForPc);
				break;
			case 2:
				rangeDate = getDateRange("this_week", requiredForPc);
				break;
			case 3:
				rangeDate = getDateRange("prev_week", requiredForPc);
				break;
			case 4:
				rangeDate = getDateRange("this_month", requiredForPc);
				break;
			case 5:
				rangeDate = getDateRange("prev_month", requiredForPc);
				break;
			case 6:
				rangeDate = getDateRange("this_quarter", requiredForPc);
				break;
			case 7:
				rangeDate = getDateRange("prev_quarter", requiredForPc);
				break;
			case 8:
				rangeDate = getDateRange("this_year", requiredForPc);
				break;
			case 9:
				rangeDate = getDateRange("last_year", requiredForPc);
				break;
			case 10:
				// "full_period" is not one of getDateRange's codes, so both dates come back empty.
				rangeDate = getDateRange("full_period", requiredForPc);
				break;
		}

		return rangeDate;
	}

	/**
	 * Compare saved date with today (to get stored statistic for today only)
	 *
	 * @param keyDate date saved key
	 * @return true - if date still be today
	 */
	public boolean isSavedDateToday(String keyDate) {
		String todayDate;

		Date today = new Date();
		// Formatting both dates as MM/dd/yyyy compares calendar days only, so the saved time of
		// day does not matter.
		DateFormat requiredForPc = new SimpleDateFormat("MM/dd/yyyy");
		PreferenceController controller = new PreferenceController(appContext);
		// new Date below reads the stored value as epoch milliseconds.
		Long savedDate = controller.getLong(keyDate);

		Date savedDateObj = new Date(savedDate);
		todayDate = requiredForPc.format(today);
		String savedDateString = requiredForPc.format(savedDateObj);

		// Both strings come from the same formatter and time zone, so equal text means the same
		// local day. A time saved late yesterday compares unequal, even if only minutes have
		// passed.
		return savedDateString.compareTo(todayDate) == 0;
	}

	/**
	 * Get search query by current section (dashboard) from currentConnection
	 *
	 * @return search query by current section (dashboard)
	 */
	public String getSearchQuery() {
		String searchQuery = "";

		// The title is used only when it is not blank and the orders fragment is on the dashboard.
		// Otherwise the connection's orderStatuses are used, or an empty string when there is no connection.
		if (MainApp.getInstance().getTitle() != null && MainApp.getInstance().getTitle().trim().length() > 0 &&
				ParentActivity.currentFragmentTag.equals("ordersFragment"))
			searchQuery = MainApp.getInstance().getTitle();
		else if (MainApp.getInstance().getCurrentConnection() != null)
			searchQuery = MainApp.getInstance().getCurrentConnection().orderStatuses;

		return searchQuery;
	}

	/**
	 * Get color by key from the colors JSON of the current connection
	 *
	 * @param key          color key in colors JSON
	 * @param defaultColor color returned if no valid color is found
	 * @return color from colors JSON
	 */
	public static int getCustomColor(String key, int defaultColor) {
		// Null when no connection is active; getCustomColorFor then falls back to the app's
		// default colors JSON.
		ConnectionSettings settings = MainApp.getInstance().getCurrentConnection();
		return getCustomColorFor(key, defaultColor, settings);
	}

	/**
	 * Get color by key from the colors JSON of the given connection
	 * (or the app's default colors JSON)
	 *
	 * @param key          color key in colors JSON
	 * @param defaultColor color returned if no valid color is found
	 * @param settings     connection settings
	 * @return color from colors JSON
	 */
	public static int getCustomColorFor(String key, int defaultColor, ConnectionSettings settings) {
		String colorsJson = MainApp.statusColorsJson;

		// A non-empty statusColors on the connection replaces the app's default colors JSON.
		if (settings != null && !settings.statusColors.isEmpty())
			colorsJson = settings.statusColors;

		// StringMapToken keeps the Map<String, String> type that erasure would otherwise drop.
		Type type = new StringMapToken().getType();
		// Null or empty JSON gives a null map, which falls through to defaultColor.
		Map<String, String> map = new Gson().fromJson(colorsJson, type);

		// Example: an absent key such as "pending" keeps defaultColor, while a value of "#ff0000"
		// gives opaque red.
		if (key != null && map != null && !map.isEmpty() && map.containsKey(key)) {
			String r = map.get(key);
			// A key that is present with a null or empty value gives black, not defaultColor.
			if (r == null || r.equals(""))
				r = "#000000";

			// Text that Color.parseColor rejects leaves defaultColor in place.
			try {
				// parseColor accepts #RRGGBB, #AARRGGBB and a set of color names. A short form
				// such as "#fff" is rejected, which keeps defaultColor.
				defaultColor = Color.parseColor(r);
			} catch (Exception e) {
			}
		}

		return defaultColor;
	}
}
