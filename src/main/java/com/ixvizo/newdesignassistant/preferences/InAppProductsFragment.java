/*
 * Lists in-app products and starts purchases through the Checkout billing library. The
 * ActivityCheckout object comes from the host PreferencesActivity in onAttach. onCreate starts
 * loading the inventory and creates the purchase flow. onCreateView builds the list and asks to be
 * told when the inventory is loaded. onDestroy tears the purchase flow down. setListShown swaps
 * the progress bar with either the product list or the empty-text view.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Arastta.MobileAssistant.R;
import com.google.android.gms.analytics.HitBuilders;
import com.ixvizo.newdesignassistant.MainApp;
import com.ixvizo.newdesignassistant.sku.SkuAdapter;
import com.ixvizo.newdesignassistant.sku.SkuItem;
import com.ixvizo.newdesignassistant.util.AdsManager;
import com.ixvizo.newdesignassistant.util.CommonSettings;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.Sku;

public class InAppProductsFragment extends PreferenceFragment {
	final static String GA_MY_NAME = "In-App Products Screen";
	/**
	 * Set in onAttach, which runs before onCreate. The cast there requires the host to be a
	 * PreferencesActivity.
	 */
	ActivityCheckout checkout;
	
	// Keep track if the list view is currently shown
	private boolean listShown;
	Activity activity;
	Context context;
	View rootView;
	ListView listView;
	ProgressBar progressBar;
	TextView emptyView;
	ArrayAdapter<SkuItem> adapter;
	PreferenceController prefController;

	Inventory inventory;
	
	AdsManager inAppPurchaseHelper;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		checkout = ((PreferencesActivity)activity).getBillingHelper();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		activity = getActivity();
		// Get tracker.
		try {
			MainApp.getInstance().getTracker().setScreenName(GA_MY_NAME);
		    MainApp.getInstance().getTracker().send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) { }
		// Set language
		CommonSettings.getInstance().applyLanguage();

		inAppPurchaseHelper = new AdsManager(context, activity);
		prefController = new PreferenceController(context);

		// Loading starts here. Its result is picked up by the whenLoaded listener registered in
		// onCreateView.
		inventory = checkout.loadInventory();
		// Paired with destroyPurchaseFlow in onDestroy, and finished purchases are reported to
		// PurchaseFinishedListener.
		checkout.createPurchaseFlow(new PurchaseFinishedListener(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		// Inflate the layout for this fragment
    	rootView = inflater.inflate(R.layout.pref_purchase_layout, container, false);

    	listView = (ListView) rootView.findViewById(android.R.id.list);
    	progressBar = (ProgressBar) rootView.findViewById(android.R.id.progress);
    	emptyView = (TextView) rootView.findViewById(android.R.id.empty);

    	adapter = new SkuAdapter(inflater.getContext());
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(new ProductClickListener(this));

    	emptyView.setText(R.string.skus_empty);

      // InventoryLoadedListener is given this fragment, so it runs once the products are loaded,
      // or right away if they already are.
      inventory.whenLoaded(new InventoryLoadedListener(this));

		return rootView;
	}
	
	/**
	 * Items for which hasKey is true are treated as owned and only trigger a toast. All others
	 * start a purchase.
	 */
	void launchPurchaseFlow(SkuItem item) {
        if (!item.hasKey()) 
        	purchase(item.item);
        else {
        	Toast.makeText(context, context.getResources().getString(R.string.error_item_already_owned), Toast.LENGTH_LONG).show();
        }
    }

    private void purchase(Sku item) {
        // whenReady delays the request until billing is ready. The listener carries the chosen
        // Sku.
        checkout.whenReady(new PurchaseFlowListener(this, item));
    }

    private void consume(String token, RequestListener<Object> callback) {
        // Passes the purchase token and the caller's callback on once billing is ready.
        checkout.whenReady(new PurchaseRequestListener(this, token, callback));
    }

   /**
    * Shows the list (or the empty view when the list has no items) or hides it
    * behind the progress indicator, optionally with a fade animation.
    */
   public void setListShown(boolean shown, boolean animate) {
       // A repeated call with the same value does nothing, so animations do not restart.
       if (listShown != shown) {
           listShown = shown;
           if (shown) {
               // Show the views!
               View show = listView.getCount() > 0 ? listView : emptyView;

               if (animate) {
                   progressBar.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                   show.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
               }

               progressBar.setVisibility(View.GONE);
               show.setVisibility(View.VISIBLE);
           } else {
               // hide the views!
               View hide = listView.getVisibility() == View.VISIBLE ? listView : emptyView;

               if (animate) {
                   progressBar.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                   hide.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
               }

               progressBar.setVisibility(View.VISIBLE);
               // INVISIBLE keeps the hidden view's space in the layout, unlike the GONE used for
               // the progress bar.
               hide.setVisibility(View.INVISIBLE);
           }
       }
   }

   public void setListShown(boolean show) {
       // The one-argument form always animates.
       setListShown(show, true);
   }

	@Override
	public void onDestroy() {
		// The purchase flow is destroyed before super.onDestroy runs.
		checkout.destroyPurchaseFlow();

		super.onDestroy();
	}
}
