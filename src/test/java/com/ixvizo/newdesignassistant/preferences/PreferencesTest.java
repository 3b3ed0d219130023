/*
 * Robolectric tests of the settings reached from the main screen's menu item. setUp adds a device
 * account and a store, starts the launcher and builds the OnePaneActivity it starts. openHeader
 * opens PreferencesActivity and taps one header; openPage then takes the fragment it shows, or
 * openScreen the activity it starts. The PIN helpers build CustomPinActivity from the intent an
 * activity started, type digits into it and hand its result back. waitForBilling polls the main
 * looper until a billing condition holds. Tests check shared state read back from default shared
 * preferences, LockManager, MainApp and the store database.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.Arastta.MobileAssistant.R;
import com.github.orangegangsters.lollipin.lib.enums.KeyboardButtonEnum;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.ixvizo.newdesignassistant.MainActivity;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.OnePaneActivity;
import com.ixvizo.newdesignassistant.TestStore;
import com.ixvizo.newdesignassistant.app_widget.MobileAssistantWidget;
import com.ixvizo.newdesignassistant.app_widget.WidgetAddPreferences;
import com.ixvizo.newdesignassistant.database.StoreDao;
import com.ixvizo.newdesignassistant.gcm.GcmHelper;
import com.ixvizo.newdesignassistant.util.AdsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import billing.BillingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings reached from the app's menu: app settings, PIN lock, in-app products, about and
 * the other pages, and the data reset offered by "forgot PIN".
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    Application app;
    /**
     * This is kept as a controller rather than just the activity, so comeBackLater can drive it
     * through pause, stop, restart and resume.
     */
    ActivityController<OnePaneActivity> main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A device account is registered through the AccountManager shadow before any activity is
        // built.
        shadowOf(AccountManager.get(app)).addAccount(new Account("owner@example.com", "com.google"));
        TestStore.addStore();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The launcher's started intent is read from the application's shadow. OnePaneActivity is
        // then built from it by hand, because Robolectric starts nothing itself.
        main = Robolectric.buildActivity(OnePaneActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        TestStore.settle();
    }

    /** Opens the settings from the menu and taps the header at that position (0 app settings,
     *  1 PIN lock, 2 remove ads, 3 feedback, 4 feature request, 5 group discussion, 6 about). */
    PreferencesActivity openHeader(int position) throws Exception {
        main.get().findViewById(R.id.preference_menu_item).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        // The header position is passed as both position and id. The tap either shows a page
        // inside this activity or starts another activity, which openPage and openScreen read
        // respectively.
        settings.getListView().performItemClick(null, position, position);
        TestStore.settle();
        return settings;
    }

    /** The page a header shows in the settings screen itself. */
    Fragment openPage(int position) throws Exception {
        // This takes the first fragment in the manager, so it assumes the tapped page is the only
        // fragment there.
        return openHeader(position).getFragmentManager().getFragments().get(0);
    }

    /** The screen a header starts. */
    Intent openScreen(int position) throws Exception {
        return shadowOf(openHeader(position)).getNextStartedActivity();
    }

    /** Answers the PIN screen the activity started, and hands its result back. */
    CustomPinActivity answerPin(Activity from, String... pins) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        CustomPinActivity pin = Robolectric.buildActivity(CustomPinActivity.class, started.intent).setup().get();
        type(pin, pins);
        // The original request code is passed back with a null data intent. The caller therefore
        // sees only the PIN screen's result code.
        shadowOf(from).callOnActivityResult(started.requestCode, shadowOf(pin).getResultCode(), null);
        return pin;
    }

    void type(CustomPinActivity pin, String... pins) {
        for (String code : pins) {
            for (char digit : code.toCharArray()) {
                // Each character picks a KeyboardButtonEnum by its digit value: '7' - '0' = 7
                // selects values()[7]. This relies on the enum's first ten constants being the
                // digits 0 to 9 in order.
                pin.onKeyboardClick(KeyboardButtonEnum.values()[digit - '0']);
            }
            // This is called once after each full code, so each string is one entry. For example,
            // "1234", "1234" is an entry followed by its confirmation.
            pin.onRippleAnimationEnd();
        }
    }

    /** The app goes to the background for two seconds and comes back: the PIN screen it asks for. */
    CustomPinActivity comeBackLater() {
        main.pause().stop();
        // The clock moves on by two seconds between stop and restart, so the return counts as
        // later. The assertion below fails if no PIN screen was started.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        main.restart().start().resume();
        // The lock screen's intent is read from the application's shadow, not from the activity's.
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomPinActivity.class.getName(), lock.getComponent().getClassName());
        return Robolectric.buildActivity(CustomPinActivity.class, lock).setup().get();
    }

    /** The in-app products page, once the billing service has answered. */
    InAppProductsFragment openProducts() throws Exception {
        InAppProductsFragment products = (InAppProductsFragment) openPage(2);
        // The page is ready once its adapter holds both products the billing service returned.
        waitForBilling(() -> products.adapter.getCount() == 2);
        return products;
    }

    void waitForBilling(java.util.function.BooleanSupplier done) throws Exception {
        // This polls up to 100 times, 50 ms apart, which is about five seconds. Each round idles
        // the main looper so billing callbacks can run. At the limit it simply continues, and the
        // caller's assertions report the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        TestStore.settle();
    }

    /** The main screen's banner place after the screen refreshes its ads. */
    View banner() {
        // The screen is refreshed before the lookup, so the visibility read afterwards is the one
        // refreshData left.
        main.get().refreshData();
        return main.get().findViewById(R.id.adView);
    }

    String row(InAppProductsFragment products, int position, int viewId) {
        // Each call builds a fresh row from the adapter with no recycled view, so the result does
        // not depend on the ListView having laid out rows.
        View row = products.adapter.getView(position, null, products.listView);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    /** Picks the language at that position of the list (0 device, 1 English, 2 Português (Brasil)) in the app settings. */
    AppSettings pickLanguage(int position) throws Exception {
        AppSettings settings = (AppSettings) openPage(0);
        ListView rows = settings.getView().findViewById(android.R.id.list);
        // Position 1 of the settings list opens the language dialog. That dialog's list is then
        // tapped at the given position.
        rows.performItemClick(null, 1, 1);
        TestStore.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        TestStore.settle();
        return settings;
    }

    /** The texts of a new main screen: its title, the drawer's orders item and the orders section's title. */
    String mainScreenTexts() throws Exception {
        // This is a new activity built without an intent, not the one from setUp, so its texts
        // come from a fresh creation after the change.
        OnePaneActivity screen = Robolectric.buildActivity(OnePaneActivity.class).setup().get();
        TestStore.settle();
        String texts = screen.getTitle() + " / " + ((NavigationView) screen.findViewById(R.id.drawer_menu)).getMenu().findItem(R.id.item_orders).getTitle();
        screen.selectPage(1);
        TestStore.settle();
        // The four texts are joined with " / ", for example "Dashboard / Orders / Orders / Today"
        // in English. The title is read a second time after selectPage(1).
        return texts + " / " + screen.getTitle() + " / " + ((TextView) screen.findViewById(R.id.spinner_date)).getText();
    }

    @Test
    public void pickingALanguageChangesTheAppsText() throws Exception {
        AppSettings settings = pickLanguage(2);
        // The choice is saved under the Lang key in the default shared preferences, where later
        // screens and the widget can read it.
        assertEquals("pt_BR", PreferenceManager.getDefaultSharedPreferences(app).getString("Lang", ""));
        assertEquals("Português (Brasil)", settings.findPreference("Lang").getSummary());
        assertEquals("O novo idioma será usado nas próximas telas.", ShadowToast.getTextOfLatestToast());

        assertEquals("Painel / Pedidos / Pedidos / Hoje", mainScreenTexts());
        assertEquals("Idioma", ((AppSettings) openPage(0)).findPreference("Lang").getTitle());
        // A widget is created after the change, to check that its period label also follows the
        // new language.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MobileAssistantWidget.class, R.layout.widget_layout);
        WidgetAddPreferences widgetSetup = Robolectric.buildActivity(WidgetAddPreferences.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        TestStore.settle();
        widgetSetup.findViewById(R.id.add_widget).performClick();
        TestStore.settle();
        // The widget's view is read only after the add button and TestStore's widget services have
        // run.
        TestStore.runWidgetServices();
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        assertEquals("Hoje", ((TextView) widget.findViewById(R.id.date_period)).getText().toString());

        settings = pickLanguage(1);
        assertEquals("Dashboard / Orders / Orders / Today", mainScreenTexts());

        // Row 4 of the same list is the push switch. Tapping it turns push_enable off and leaves
        // push_vibro disabled, which the two assertions check.
        ListView rows = settings.getView().findViewById(android.R.id.list);
        rows.performItemClick(null, 4, 4);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("push_enable", true));
        assertFalse(settings.findPreference("push_vibro").isEnabled());
    }

    @Test
    public void pinLockIsEnabledChangedAndRemoved() throws Exception {
        Intent pinScreen = openScreen(1);
        // The intent is resolved through the package manager, so the test checks that it reaches
        // PinConfigActivity however it is addressed.
        assertEquals(PinConfigActivity.class.getName(), app.getPackageManager().resolveActivity(pinScreen, 0).activityInfo.name);
        PinConfigActivity pins = Robolectric.buildActivity(PinConfigActivity.class, pinScreen).setup().get();
        ListView options = pins.findViewById(android.R.id.list);
        // With no PIN set, one option is listed. After enabling there are two: change at position
        // 0 and remove at position 1.
        assertEquals(1, options.getCount());

        options.performItemClick(null, 0, 0);
        // Enabling takes the new code twice.
        answerPin(pins, "1234", "1234");
        assertEquals(app.getString(R.string.pincode_enabled), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.change_pincode), options.getAdapter().getItem(0));
        assertEquals(app.getString(R.string.remove_pincode), options.getAdapter().getItem(1));

        options.performItemClick(null, 0, 0);
        // Changing takes the current code once, then the new code twice.
        answerPin(pins, "1234", "5678", "5678");
        assertEquals(app.getString(R.string.pincode_changed), ShadowToast.getTextOfLatestToast());
        assertTrue(LockManager.getInstance().getAppLock().checkPasscode("5678"));

        options.performItemClick(null, 1, 1);
        // Removing takes the current code once.
        answerPin(pins, "5678");
        assertEquals(app.getString(R.string.pincode_removed), ShadowToast.getTextOfLatestToast());
        assertFalse(LockManager.getInstance().getAppLock().isPasscodeSet());
        assertEquals(app.getString(R.string.enable_pincode), options.getAdapter().getItem(0));
    }

    @Test
    public void afterTheTimeoutThePinIsAskedAndAWrongOneRefused() throws Exception {
        // The passcode is set directly instead of through the enable flow, so comeBackLater must
        // find the lock screen started.
        LockManager.getInstance().getAppLock().setPasscode("1234");

        CustomPinActivity pin = comeBackLater();
        type(pin, "0000");
        // A wrong code keeps the screen open. Only the right one finishes it with RESULT_OK.
        assertFalse(pin.isFinishing());
        type(pin, "1234");
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
    }

    @Test
    public void forgotPinResetsTheAppData() throws Exception {
        // A registration id is saved first, so the reset can be shown to clear it.
        new GcmHelper(app).saveRegistrationId("registration-1");
        LockManager.getInstance().getAppLock().setPasscode("1234");

        CustomPinActivity pin = comeBackLater();
        // The forgot link's id comes from the lollipin library's resources. The dialog it opens is
        // the support AlertDialog, and its positive button confirms the reset.
        pin.findViewById(com.github.orangegangsters.lollipin.lib.R.id.pin_code_forgot_textview).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestStore.settle();

        // The reset is checked in four places: the stores in the database, the current connection,
        // the saved registration id and the passcode.
        assertTrue(pin.isFinishing());
        assertTrue(new StoreDao(app).getStores().isEmpty());
        assertNull(MainApp.getInstance().getCurrentConnection());
        assertEquals("", new GcmHelper(app).getRegistrationId());
        assertFalse(LockManager.getInstance().getAppLock().isPasscodeSet());
    }

    @Test
    public void inAppProductsShowNoneOwnedAndBuyingEndsUnpaidWithTheBannersKept() throws Exception {
        InAppProductsFragment products = openProducts();
        assertEquals(View.VISIBLE, products.listView.getVisibility());
        assertEquals("Remove ads for a year", row(products, 0, R.id.sku_title));
        assertEquals("Hides the banners while the yearly subscription lasts.", row(products, 0, R.id.sku_description));
        assertEquals("$2.99", row(products, 0, R.id.sku_price));
        assertEquals("Remove ads forever", row(products, 1, R.id.sku_title));
        assertEquals("$9.99", row(products, 1, R.id.sku_price));
        // hasKey being false on both items means neither product is owned before the purchase.
        assertFalse(products.adapter.getItem(0).hasKey());
        assertFalse(products.adapter.getItem(1).hasKey());

        // Position 1 is the product shown as "forever". The purchase only reaches an IntentSender
        // request, so MainApp stays inactive and the banner stays visible.
        products.listView.performItemClick(null, 1, 1);
        waitForBilling(() -> shadowOf(products.getActivity()).getLastIntentSenderRequest() != null);
        assertNotNull(shadowOf(products.getActivity()).getLastIntentSenderRequest());
        assertFalse(MainApp.getInstance().isActive());
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    @Test
    public void onlyTheTestsOwnCallMakesAProductOwnedAndThenTheBannersGo() throws Exception {
        String forever = AdsManager.getAdsDisableForeverProductId();
        // The product is marked owned, using the token AdsManager computes for it, before the page
        // opens. The click then finds it owned instead of starting a purchase.
        BillingService.makeOwned(forever, new AdsManager(app, null).computeToken(forever));
        InAppProductsFragment products = openProducts();
        products.listView.performItemClick(null, 1, 1);
        // This waits on MainApp.isActive(), the same flag the previous test asserts stays false
        // when nothing is owned.
        waitForBilling(() -> MainApp.getInstance().isActive());

        assertEquals(app.getString(R.string.msg_thank_you_for_purchase), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void aboutFeedbackFeatureRequestAndDiscussionPagesOpen() throws Exception {
        AboutFragment about = (AboutFragment) openPage(6);
        assertEquals("Version 1.0", ((TextView) about.getView().findViewById(R.id.aboutVersion)).getText().toString());
        // The button starts an ACTION_VIEW intent whose data is AboutFragment's URL constant, as
        // the next two assertions check.
        about.getView().findViewById(R.id.btn_twitter).performClick();
        Intent page = shadowOf(about.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(AboutFragment.URL_TWITTER, page.getDataString());

        Intent feedback = openScreen(3);
        assertEquals(FeedbackActivity.class.getName(), app.getPackageManager().resolveActivity(feedback, 0).activityInfo.name);
        Activity mail = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        // FeedbackActivity only hands off to a chooser and then finishes itself.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(mail).getNextStartedActivity().getAction());
        assertTrue(mail.isFinishing());

        FeatureRequestFragment form = (FeatureRequestFragment) openPage(4);
        // The feature request page loads its URL constant into its WebView as soon as it is shown.
        assertEquals(FeatureRequestFragment.FEATURE_REQUEST_URL, shadowOf(form.myWebView).getLastLoadedUrl());

        PreferencesActivity settings = openHeader(5);
        // The discussion header starts an ACTION_VIEW intent and finishes the settings screen.
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void featureRequestFormStaysAfterTheScreenTurns() throws Exception {
        main.get().findViewById(R.id.preference_menu_item).performClick();
        ActivityController<PreferencesActivity> settings = Robolectric.buildActivity(PreferencesActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        settings.get().getListView().performItemClick(null, 4, 4);
        TestStore.settle();
        // The form's page enters the view's history as it loads on a device; here the test puts it there.
        FeatureRequestFragment shown = (FeatureRequestFragment) settings.get().getFragmentManager().getFragments().get(0);
        shadowOf(shown.myWebView).pushEntryToHistory(FeatureRequestFragment.FEATURE_REQUEST_URL);
        // recreate destroys and rebuilds the activity. The fragment is looked up again afterwards,
        // because the earlier reference belongs to the destroyed instance.
        settings.recreate();
        FeatureRequestFragment form = (FeatureRequestFragment) settings.get().getFragmentManager().getFragments().get(0);
        // getUrl() on the rebuilt form must match the pushed entry, so the form has to restore its
        // WebView state across the recreate.
        assertEquals(FeatureRequestFragment.FEATURE_REQUEST_URL, form.myWebView.getUrl());
    }
}
