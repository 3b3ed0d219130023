/*
 * Hosts the settings screens as preference headers loaded from XML, and runs in-app billing for
 * the fragments it hosts. The billing helper is created in the constructor, started in onCreate
 * and stopped in onDestroy. Activity results go to the helper first, so purchase flows started
 * from here can complete. On extra-large screens the headers and their content are shown side by
 * side.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.Arastta.MobileAssistant.R;
import com.google.android.gms.analytics.HitBuilders;
import com.ixvizo.newdesignassistant.MainApp;

import java.util.List;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Checkout;

public class PreferencesActivity extends AppCompatPreferenceActivity {

    public final String screenName = "Preferences Screen";

    protected final ActivityCheckout billingHelper;

    public PreferencesActivity() {
        // Assigned here because a final field must be set in the constructor; no billing work
        // begins until start is called in onCreate.
        billingHelper = Checkout.forActivity(this, MainApp.getInstance().getBillingClient());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics errors are caught and dropped, so a tracker failure does not stop the screen
        // from opening.
        try {
            MainApp.getInstance().getTracker().setScreenName(screenName);
            MainApp.getInstance().getTracker().send(new HitBuilders.AppViewBuilder()
                    .build());
        } catch (Exception e) {

        }

        // Paired with stop in onDestroy; hosted fragments reach this helper through
        // getBillingHelper.
        billingHelper.start();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        loadHeadersFromResource(R.xml.pref_head, target);
    }

    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected boolean isValidFragment(String fragmentName) {
        // Compared by fully qualified class name; PreferenceActivity refuses to open any header
        // fragment whose name is not in this list.
        return AboutFragment.class.getName().equals(fragmentName)
                || AppSettings.class.getName().equals(fragmentName)
                || FeatureRequestFragment.class.getName().equals(fragmentName)
                || InAppProductsFragment.class.getName().equals(fragmentName)
                || GroupDiscussionFragment.class.getName().equals(fragmentName)

                || PinConfigActivity.class.getName().equals(fragmentName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The up arrow acts like the back button rather than navigating to a declared parent
            // activity.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing gets the result first; only results it does not claim reach the superclass.
        if (!billingHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onIsMultiPane() {
        return isLargeScreen(this);
    }

    private static boolean isLargeScreen(Context context) {
        // The size bits of screenLayout are masked and compared with the XLARGE constant, so large
        // screens below extra-large stay single-pane.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public ActivityCheckout getBillingHelper() {
        return billingHelper;
    }

    @Override
    protected void onDestroy() {
        billingHelper.stop();
        super.onDestroy();
    }
}
