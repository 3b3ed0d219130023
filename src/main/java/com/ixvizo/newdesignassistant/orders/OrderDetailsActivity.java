/*
 * Hosts the order details screen. It reads the parcelled order from the intent, creates an
 * OrderDetailsFragment, gives it the order, and puts it into the main layout under a tag chosen by
 * ParentActivity.currentFragmentTag. It also shows a banner. The options menu offers reload, PDF
 * download or print of the order, and the Up action. The latest activity and fragment are held in
 * static fields, reached through getInstance and getDetailsFragment, and replaced on each
 * onCreate.
 */
package com.ixvizo.newdesignassistant.orders;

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
import com.ixvizo.newdesignassistant.ParentActivity;
import com.ixvizo.newdesignassistant.banner.BannerManager;
import com.ixvizo.newdesignassistant.util.CommonSettings;
import com.ixvizo.newdesignassistant.util.Logger;
import com.ixvizo.newdesignassistant.util.OrderPdfPrinter;

public class OrderDetailsActivity extends AppCompatActivity {
    /**
     * Points at the most recently created instance and is not cleared anywhere in this class.
     */
    private static OrderDetailsActivity instance;
    String tag = "OrderDetails";
    OrderModel order = null;
    static OrderDetailsFragment detailsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        instance = this;

        setContentView(R.layout.order_details);

        CommonSettings.getInstance().applyLanguage();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // The key must match the one the sender used. If the intent is null, order stays null
            // and the fragment receives null.
            order = extras.getParcelable("order");
            Logger.log("startLocation: " + extras.getInt("arg_drawing_start_location"));
        }

        detailsFragment = new OrderDetailsFragment();
        // The order is handed over before the fragment is added by the transaction below.
        detailsFragment.handleAction(order);
        tag = "OrderDetails";
        // The tag is fixed at creation time from the parent's current fragment, so details opened
        // from the customers list get a different tag.
        if (ParentActivity.currentFragmentTag.equals("customersFragment")) {
            tag = "CustomerOrderDetails";
        }
        // replace, not add: after a re-creation the page restored from the saved state is
        // dropped instead of staying under the new one. The animations are set before the
        // operation they apply to.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fadein_250, R.anim.fadeout_250)
                .replace(R.id.main_layout, detailsFragment, tag)
                .commit();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.adView);
        BannerManager bannerManager = new BannerManager(this, this);
        bannerManager.showBanner(bannerLayout);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource is chosen by MainApp.isTwoPane().
        int menuId = MainApp.getInstance().isTwoPane() ? R.menu.details_menu_tablet : R.menu.details_menu;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuId, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.refresh_list:
                if (detailsFragment != null) {
                    detailsFragment.reload();
                }
                break;
            case R.id.download_order:
                // getOrderId converts the string id with AppUtils.parseInt. Download and print
                // both use this activity as their two context arguments.
                OrderPdfPrinter.getInstance().downloadOrder(order.getOrderId(), this, this);
                break;
            case R.id.print_order:
                OrderPdfPrinter.getInstance().printOrder(order.getOrderId(), this, this);
                break;
            // The Up arrow acts exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                // Any unhandled id falls through to the superclass, and its answer becomes the
                // return value.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public static OrderDetailsFragment getDetailsFragment() {
        return detailsFragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    public static OrderDetailsActivity getInstance() {
        return instance;
    }
}
