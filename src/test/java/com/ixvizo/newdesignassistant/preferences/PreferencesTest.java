package com.ixvizo.newdesignassistant.preferences;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.Arastta.MobileAssistant.R;
import com.github.orangegangsters.lollipin.lib.enums.KeyboardButtonEnum;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.ixvizo.newdesignassistant.MainActivity;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.OnePaneActivity;
import com.ixvizo.newdesignassistant.TestStore;
import com.ixvizo.newdesignassistant.database.StoreDao;
import com.ixvizo.newdesignassistant.gcm.GcmHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import billing.BillingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings reached from the app's menu: app settings, PIN lock, in-app products, about and
 * the other pages, and the data reset offered by "forgot PIN".
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    Application app;
    ActivityController<OnePaneActivity> main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The lock library keeps its state in a process-wide instance: each test starts without a PIN.
        LockManager.getInstance().getAppLock().setPasscode(null);
        BillingService.install(app);
        shadowOf(AccountManager.get(app)).addAccount(new Account("owner@example.com", "com.google"));
        TestStore.addStore();
        Robolectric.buildActivity(MainActivity.class).setup();
        main = Robolectric.buildActivity(OnePaneActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        TestStore.settle();
    }

    /** Opens the settings from the menu and taps the header at that position (0 app settings,
     *  1 PIN lock, 2 remove ads, 3 feedback, 4 feature request, 5 group discussion, 6 about). */
    PreferencesActivity openHeader(int position) throws Exception {
        main.get().findViewById(R.id.preference_menu_item).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        settings.getListView().performItemClick(null, position, position);
        TestStore.settle();
        return settings;
    }

    /** The page a header shows in the settings screen itself. */
    Fragment openPage(int position) throws Exception {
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
        shadowOf(from).receiveResult(started.intent, shadowOf(pin).getResultCode(), null);
        return pin;
    }

    void type(CustomPinActivity pin, String... pins) {
        for (String code : pins) {
            for (char digit : code.toCharArray()) {
                pin.onKeyboardClick(KeyboardButtonEnum.values()[digit - '0']);
            }
            pin.onRippleAnimationEnd();
        }
    }

    /** The app goes to the background for two seconds and comes back: the PIN screen it asks for. */
    CustomPinActivity comeBackLater() {
        main.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        main.restart().start().resume();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomPinActivity.class.getName(), lock.getComponent().getClassName());
        return Robolectric.buildActivity(CustomPinActivity.class, lock).setup().get();
    }

    @Test
    public void appSettingsAreSavedAndTheLanguageIsApplied() throws Exception {
        AppSettings settings = (AppSettings) openPage(0);
        ListView rows = settings.getView().findViewById(android.R.id.list);
        rows.performItemClick(null, 1, 1);
        TestStore.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        TestStore.settle();

        assertEquals("de", PreferenceManager.getDefaultSharedPreferences(app).getString("Lang", ""));
        assertEquals("de", app.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Deutsch", settings.findPreference("Lang").getSummary());
        assertEquals(app.getString(R.string.pref_lang_summary), ShadowToast.getTextOfLatestToast());

        rows.performItemClick(null, 4, 4);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("push_enable", true));
        assertFalse(settings.findPreference("push_vibro").isEnabled());
    }

    @Test
    public void pinLockIsEnabledChangedAndRemoved() throws Exception {
        PinConfigActivity pins = Robolectric.buildActivity(PinConfigActivity.class, openScreen(1)).setup().get();
        ListView options = pins.findViewById(android.R.id.list);
        assertEquals(1, options.getCount());

        options.performItemClick(null, 0, 0);
        answerPin(pins, "1234", "1234");
        assertEquals(app.getString(R.string.pincode_enabled), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.change_pincode), options.getAdapter().getItem(0));
        assertEquals(app.getString(R.string.remove_pincode), options.getAdapter().getItem(1));

        options.performItemClick(null, 0, 0);
        answerPin(pins, "1234", "5678", "5678");
        assertEquals(app.getString(R.string.pincode_changed), ShadowToast.getTextOfLatestToast());
        assertTrue(LockManager.getInstance().getAppLock().checkPasscode("5678"));

        options.performItemClick(null, 1, 1);
        answerPin(pins, "5678");
        assertEquals(app.getString(R.string.pincode_removed), ShadowToast.getTextOfLatestToast());
        assertFalse(LockManager.getInstance().getAppLock().isPasscodeSet());
        assertEquals(app.getString(R.string.enable_pincode), options.getAdapter().getItem(0));
    }

    @Test
    public void afterTheTimeoutThePinIsAskedAndAWrongOneRefused() throws Exception {
        LockManager.getInstance().getAppLock().setPasscode("1234");

        CustomPinActivity pin = comeBackLater();
        type(pin, "0000");
        assertFalse(pin.isFinishing());
        type(pin, "1234");
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
    }

    @Test
    public void forgotPinResetsTheAppData() throws Exception {
        new GcmHelper(app).saveRegistrationId("registration-1");
        LockManager.getInstance().getAppLock().setPasscode("1234");

        CustomPinActivity pin = comeBackLater();
        pin.findViewById(com.github.orangegangsters.lollipin.lib.R.id.pin_code_forgot_textview).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestStore.settle();

        assertTrue(pin.isFinishing());
        assertTrue(new StoreDao(app).getStores().isEmpty());
        assertEquals(null, MainApp.getInstance().getCurrentConnection());
        assertEquals("", new GcmHelper(app).getRegistrationId());
        assertFalse(LockManager.getInstance().getAppLock().isPasscodeSet());
    }
}
