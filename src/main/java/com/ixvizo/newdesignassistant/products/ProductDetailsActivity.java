/*
 * Hosts the product details screen. It reads the product passed in the launching intent, hands it
 * to a new details fragment and places that fragment in the main layout, then shows an ad banner.
 * The options menu follows the one- or two-pane layout. The refresh item finds the fragment again
 * through the tag it was added under.
 */
package com.ixvizo.newdesignassistant.products;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.banner.BannerManager;
import com.ixvizo.newdesignassistant.util.CommonSettings;
import com.ixvizo.newdesignassistant.util.Logger;

public class ProductDetailsActivity extends AppCompatActivity {

    /**
     * Holds the most recently created activity. It is null until the first onCreate and is cleared
     * when that activity is destroyed.
     */
    private static ProductDetailsActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setContentView(R.layout.product_details);

        CommonSettings.getInstance().applyLanguage();

        ProductModel product = null;
        Intent intent = this.getIntent();
        // The start location defaults to 0 and is only logged here.
        int startLocation = 0;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Without a "product" extra the fragment starts with no product, and nothing is loaded
            // for it.
            if (bundle.containsKey("product"))
                product = bundle.getParcelable("product");
            startLocation = bundle.getInt("arg_drawing_start_location");
            Logger.log("startLocation: " + startLocation);
        }

        ProductDetailsFragment productDetailsFragment = new ProductDetailsFragment();

        // The fragment is not attached yet, so handleAction only stores the product, since there
        // is no old product to compare with; the actual loading starts in the fragment's
        // onActivityCreated.
        if (product != null)
            productDetailsFragment.handleAction(product);

        // The tag "ProductDetails" must match the lookup in onOptionsItemSelected, or refresh
        // finds no fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, productDetailsFragment, "ProductDetails").commit();

        RelativeLayout adBannerLayout = (RelativeLayout) findViewById(R.id.adView);
        BannerManager bannerManager = new BannerManager(this, this);
        bannerManager.showBanner(adBannerLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        // The fragment uses the same isTwoPane() test to pick the menu for its own toolbar.
        getMenuInflater().inflate(MainApp.getInstance().isTwoPane() ? R.menu.details_menu_tablet : R.menu.details_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        boolean result = true;
        switch (menuItem.getItemId())
        {
            // The up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.refresh_list:
                ProductDetailsFragment fragment = (ProductDetailsFragment) getSupportFragmentManager().findFragmentByTag("ProductDetails");
                if (fragment != null)
                    fragment.reloadProduct();
                break;
            default:
                // Items not handled here go to the superclass, which also decides the value
                // returned.
                result =  super.onOptionsItemSelected(menuItem);
        }

        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores a placeholder entry in the saved state
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // A newer details screen may already have taken the field; only this one's own entry goes.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    public static ProductDetailsActivity getInstance() {
        return instance;
    }

}
