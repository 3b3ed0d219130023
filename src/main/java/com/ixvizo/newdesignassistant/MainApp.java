/*
 * Process-wide application object that every screen reaches through getInstance. Startup sets the
 * static constants, creates the analytics tracker, registers the one-time and subscription
 * products with the billing library, starts ACRA crash reporting and turns on the PIN lock screen.
 * It also holds the current store connection, loaded lazily from StoreDao by the id saved under
 * "current_connection". The saved id falls back to the default store, which is then saved. The
 * remaining fields are shared screen state such as the two-pane flag, title and reload and
 * upgrade-dialog flags, set by activities.
 */
package com.ixvizo.newdesignassistant;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.FragmentManager;

import com.Arastta.MobileAssistant.R;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ixvizo.newdesignassistant.connection.ConnectionSettings;
import com.ixvizo.newdesignassistant.database.StoreDao;
import com.ixvizo.newdesignassistant.preferences.CustomPinActivity;
import com.ixvizo.newdesignassistant.preferences.PreferenceController;
import com.ixvizo.newdesignassistant.util.AdsManager;
import com.ixvizo.newdesignassistant.util.AppUtils;
import com.ixvizo.newdesignassistant.util.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Products;
import org.solovyev.android.checkout.Billing;
import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * In silent mode ACRA sends crash reports without telling the user; each report holds only the
 * fields listed here.
 */
@ReportsCrashes(
		mode = ReportingInteractionMode.SILENT,
		customReportContent = {
				ReportField.APP_VERSION_CODE,
				ReportField.APP_VERSION_NAME,
				ReportField.BUILD,
				ReportField.PACKAGE_NAME,
				ReportField.USER_CRASH_DATE,
				ReportField.CUSTOM_DATA,
				ReportField.STACK_TRACE
		},
		formUri = "https://crash-reports.example/mobile_assistant_crash_reporting/logs_receiver.php?access_key=YOUR_ACCESS_KEY"
)
public class MainApp extends MultiDexApplication {

	// Assigned in the constructor, so getInstance returns this object even before onCreate runs,
	// but any field set in onCreate is still empty then.
	private static MainApp instance;
	private boolean twoPane = false;
	private int currentIndex = -1;

	private Tracker tracker;
	private FragmentManager fragmentManager;
	private String pendingAction = "";

	private boolean active;

	// Activities title.
	private String title;

	private Map<String, String> settings = null;

	// Caches
	private HashMap<String, Integer> intCache = new HashMap<>();
	private HashMap<String, Boolean> boolCache = new HashMap<>();

	private Checkout billingClient;
	// Created as soon as the object is built; it only connects when onCreate calls connect, after
	// Checkout has been made from it.
	private final Billing billingObserver = new Billing(this, new BillingListener(this));

	private ConnectionSettings currentConnection;

	private boolean reloadPending = false;
	private boolean upgradeDialogShown = false;

	// Defaults
	public static int minModuleVersion = 1;
	// These static defaults hold only until onCreate calls initConstants, which overwrites every
	// one of them.
	public static int sha256ModuleVersion = 9999;
	public static String connectorRoute = "";
	public static String installHelpUrl = "";
	public static String installHelpUrlAlt = "";
	public static String statusColorsJson = "";

	private static String trackingId = "";

	public MainApp() {
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		trackingId = "UA-XXXXXXXX-X";

		// Runs first so the static constants are set before any other startup step.
		initConstants();

		tracker = GoogleAnalytics.getInstance(this).newTracker(trackingId);

		// The forever ad-removal product is a one-time purchase ("inapp"), the other ad-removal
		// product a subscription ("subs"); Checkout is given both groups.
		final Products purchases = Products.create().add("inapp", Arrays.asList(AdsManager.getAdsDisableForeverProductId()));
		purchases.add("subs", Arrays.asList(AdsManager.getAdsDisableProductId()));

		billingClient = Checkout.forApplication(billingObserver, purchases);

		// The following line triggers the initialization of ACRA
		ACRA.init(this);

		billingObserver.connect();

		//init pincompat
		final LockManager lockManager = LockManager.getInstance();
		// CustomPinActivity is the screen lollipin shows when the app lock triggers.
		lockManager.enableAppLock(this, CustomPinActivity.class);
		lockManager.getAppLock().setLogoId(R.drawable.lock_icon);
		lockManager.getAppLock().setShouldShowForgot(true);
		lockManager.getAppLock().setTimeout(500L);

		Logger.log("isAppLockEnabled: " + lockManager.isAppLockEnabled());
	}

	public static MainApp getInstance() {
		return instance;
	}

	public Context getAppContext() {
		return this;
	}

	public void setTwoPane(boolean twoPane) {
		this.twoPane = twoPane;
	}

	public boolean isTwoPane() {
		return twoPane;
	}

	public Checkout getBillingClient() {
		return billingClient;
	}

	public synchronized Tracker getTracker() {
		return tracker;
	}

	public static String getTrackingId() {
		return trackingId;
	}

	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Boolean getReloadPending() {
		return reloadPending;
	}

	public void setReloadPending(boolean reloadPending) {
		this.reloadPending = reloadPending;
	}

	public boolean isUpgradeDialogShown() {
		return upgradeDialogShown;
	}

	public void setUpgradeDialogShown(boolean upgradeDialogShown) {
		this.upgradeDialogShown = upgradeDialogShown;
	}

	// The loaded connection is cached in the field and reused; a null result is not cached, so
	// each call retries the load until a store exists.
	public ConnectionSettings getCurrentConnection() {
		if (currentConnection == null) {
			currentConnection = loadCurrentConnection();
		}

		return currentConnection;
	}

	// A null argument is ignored; to drop the cached connection use clearCurrentConnection or
	// selectConnection with an id of 0 or less.
	public void setCurrentConnection(ConnectionSettings conn) {
		if (conn == null) {
			return;
		}

		currentConnection = conn;
	}

	// Loads the store by id and saves the id as the current one only when the store exists. An id
	// of 0 or less only clears the cache, so the next getCurrentConnection reloads from the saved
	// preference.
	public void selectConnection(int connId) {
		if (connId <= 0) {
			currentConnection = null;

			return;
		}

		StoreDao dao = new StoreDao(getApplicationContext());
		// If no store has this id the field becomes null and the saved preference is left as it
		// was.
		currentConnection = dao.getStore(connId);

		Logger.log("setCurrentConnection: " + currentConnection);

		if (currentConnection != null) {
			PreferenceController pc = new PreferenceController(getApplicationContext());
			pc.putInt("current_connection", currentConnection.id);
		}
	}

	public void assignCurrentConnection(ConnectionSettings conn) {
		if (conn == null) {
			return;
		}

		currentConnection = conn;
	}

	public void clearCurrentConnection() {
		currentConnection = null;
	}

	// Without a saved choice the default store is used, so null means no store exists.
	private ConnectionSettings loadCurrentConnection() {
		ConnectionSettings conn = null;

		StoreDao storeDao = new StoreDao(getApplicationContext());
		PreferenceController pc = new PreferenceController(getApplicationContext());
		int currentConnId = 0;

		// Check for manual selected connection or default.
		if (pc.contains("current_connection")) {
			currentConnId = pc.getInt("current_connection");

			// A negative int is taken as a sign that the key may hold the id as text, so the
			// string form is read and parsed. For example, the text "7" gives id 7.
			if (currentConnId < 0) {
				String currentConnIdStr = pc.getString("current_connection");
				if (!currentConnIdStr.isEmpty()) {
					currentConnId = AppUtils.parseInt(currentConnIdStr);

					// Update with the new value.
					pc.remove("current_connection");
					pc.putInt("current_connection", currentConnId);
				}
			}
		}

		// Ids of 0 or less never reach the DAO lookup.
		if (currentConnId > 0) {
			conn = storeDao.getStore(currentConnId);
		}

		// Falls back to the default store when no id is saved, the id is not positive or its
		// store is gone, and saves that store's id so the next load finds it directly.
		if (currentConnId <= 0 || conn == null) {
			conn = storeDao.getDefaultStore();

			if (conn != null) {
				pc.putInt("current_connection", conn.id);
			}
		}

		return conn;
	}

	// Runs on every app start and replaces the static defaults, so changes made to these fields at
	// run time last only until the process restarts.
	private void initConstants() {
		connectorRoute = "index.php?route=module/mobileassistantconnector";
		minModuleVersion = 1;
		sha256ModuleVersion = 1;
		installHelpUrl = "http://help.example/4-opencart-mobile-assistant-installation-instructions";
		installHelpUrlAlt = "http://help.example/4-opencart-mobile-assistant-installation-instructions";
		statusColorsJson = "{\"15\":\"#ff2cb52c\",\"16\":\"#757574\",\"13\":\"#8f0621\",\"14\":\"#6c6c6c\",\"11\":\"#ec2e15\",\"12\":\"#DC143C\",\"3\":\"#8A2BE2\",\"2\":\"#ff0ab4dd\",\"1\":\"#ff287bed\",\"10\":\"#aa4678\",\"0\":\"#000000\",\"7\":\"#DC143C\",\"5\":\"#108510\",\"9\":\"#ffdc4b2d\",\"8\":\"#BD1515\"}";
	}
}
