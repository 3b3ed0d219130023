/*
 * Builds the cart details screen. It reads the cart from the launch intent and passes it to a new
 * details fragment before adding that fragment to the order_details layout. It also routes the
 * toolbar's home and refresh actions.
 */
package com.ixvizo.newdesignassistant.abandoned_carts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.util.CommonSettings;
import com.ixvizo.newdesignassistant.util.Logger;

/**
 * One-pane host of AbandonedCartDetailsFragment. The cart arrives as a Parcelable under "order"
 * (see CartListAdapter.openCart).
 */
public class AbandonedCartDetailsActivity extends AppCompatActivity {
    /**
     * Kept so the refresh menu action can reach the fragment created in onCreate.
     */
    AbandonedCartDetailsFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details);

        CommonSettings.getInstance().applyLanguage();

        // Stays null when the intent has no extras, and the fragment then receives null.
        AbandonedCartModel cart = null;
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            cart = intent.getExtras().getParcelable("order");
            // getInt gives 0 when this key is absent, and the value is only logged.
            Logger.log("startLocation: " + intent.getExtras().getInt("arg_drawing_start_location"));
        }

        // The cart is handed over before the fragment is added, so its onActivityCreated loads it.
        fragment = new AbandonedCartDetailsFragment();
        fragment.handleAction(cart);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_layout, fragment, "AbandonedCartDetails")
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The tablet and phone layouts inflate different menu resources.
        getMenuInflater().inflate(MainApp.getInstance().isTwoPane() ? R.menu.details_menu_tablet : R.menu.details_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes through onBackPressed, so it behaves like the back key.
                onBackPressed();
                return true;
            case R.id.refresh_list:
                fragment.refreshDetails();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
