package com.ixvizo.newdesignassistant.customers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.banner.BannerManager;
import com.ixvizo.newdesignassistant.util.CommonSettings;
import com.ixvizo.newdesignassistant.util.Logger;

/**
 * Hosts a single CustomerDetailsFragment and keeps it and this activity in static fields, so other
 * screens can reach the current details page through getFragment() and getInstance().
 */
public class CustomerDetailsActivity extends AppCompatActivity
{
    static CustomerDetailsFragment fragment;
    private static CustomerDetailsActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Assigned before anything else, so getInstance() already returns this activity while the
        // fragment is being built.
        instance = this;
        setContentView(R.layout.customer_details);

        // Applied before the fragment is created and its views are inflated.
        CommonSettings.getInstance().applyLanguage();

        CustomerModel c = null;

        Intent intent = getIntent();

        if (intent != null) {
            Bundle data = intent.getExtras();
            c = data.getParcelable("customer");
            Logger.log("startLocation: " + data.getInt("arg_drawing_start_location"));
        }

        // The customer is handed over before the replace transaction. The fragment therefore holds
        // it when onActivityCreated runs and starts the first load, and handleAction does not
        // reload because no previous customer exists. Replacing drops the fragment that a
        // recreated activity restores, so only one page shows.
        fragment = new CustomerDetailsFragment();
        fragment.handleAction(c);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fadein_250, R.anim.fadeout_250)
                .replace(R.id.main_layout, fragment, "CustomerDetails")
                .commit();

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }

        RelativeLayout adView = (RelativeLayout) findViewById(R.id.adView);
        BannerManager bannerManager = new BannerManager(this, this);
        bannerManager.showBanner(adView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.clear();

        MenuInflater inflater = getMenuInflater();
        // Uses the same isTwoPane() choice as the fragment's own toolbar menu.
        inflater.inflate(MainApp.getInstance().isTwoPane() ? R.menu.details_menu_tablet : R.menu.details_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean res = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.refresh_list:
                // Stays null until onCreate has built the fragment.
                if (fragment != null) {
                    fragment.reload();
                }
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    public static CustomerDetailsFragment getFragment()
    {
        return fragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // A fixed entry goes in before the superclass saves state, so outState never reaches super
        // empty.
        String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
        String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";

        outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        // The static fields let go of this activity and its page once it is gone, unless a newer
        // details screen has already taken them.
        if (instance == this) {
            instance = null;
            fragment = null;
        }
        super.onDestroy();
    }

    public static CustomerDetailsActivity getInstance()
    {
        return instance;
    }
}
