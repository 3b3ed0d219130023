/*
 * Shows order details as up to three info cards, built from one JSONObject that notifyAction
 * receives after onCreateView has set mainLayout and emptyText. showMainInfo asks
 * CustomerInfoParser for general, billing and shipping items. It then adds a card, with its own
 * title string and icon, for each list that is not empty. getInstance keeps one shared instance.
 */
package com.ixvizo.newdesignassistant.customers.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.InfoItem;
import com.ixvizo.newdesignassistant.customers.CustomerInfoParser;
import com.ixvizo.newdesignassistant.fragments.DefaultActionFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderAddressesFragment extends DefaultActionFragment {

    View rootView;
    LinearLayout mainLayout;
    private static OrderAddressesFragment instance;

    /**
     * Creates the shared instance on first use and returns the same object on every later call.
     */
    public static OrderAddressesFragment getInstance(){
        if(instance == null){
            instance = new OrderAddressesFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.info_tab_fragment, container,false);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.main_layout);
        emptyText = (TextView) rootView.findViewById(R.id.empty_view);
        return rootView;
    }

    @Override
    public void notifyAction(Object extraData){
        // Throws ClassCastException if the payload is not a JSONObject.
        final JSONObject result = (JSONObject)extraData;
        showMainInfo(result);
    }

    /**
     * May run before onCreateView, hence the null check; showMainInfo has no such guard.
     */
    public void clearViews(){
        if(mainLayout != null) {
            mainLayout.removeAllViews();
        }
    }



    private void showMainInfo(JSONObject response){
        // Cleared first so each response replaces the previous cards.
        mainLayout.removeAllViews();
        CustomerInfoParser parser = new CustomerInfoParser(context);
        ArrayList<InfoItem> generalInfo = parser.parseGeneralInfo(response);
        ArrayList<InfoItem> billingAddress = parser.parseBillingInfo(response);
        ArrayList<InfoItem> shippingAddress = parser.parseShippingInfo(response);

        // The empty state is turned on only when all three parsed lists are empty.
        if(generalInfo.isEmpty() && billingAddress.isEmpty() && shippingAddress.isEmpty()){
            setEmptyVisible(true);
        }
        else {
            setEmptyVisible(false);
            // One LayoutParams object is reused for every card added below; its margins are in
            // pixels.
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setMargins(4, 4, 4, 6);

            // Cards appear in the fixed order general, billing, shipping, skipping any list that
            // is empty.
            if (!generalInfo.isEmpty()) {
                View card = createInfoCard(generalInfo, getResources().getString(R.string.order_info_other),
                        R.drawable.ic_info);
                mainLayout.addView(card, layout);
            }

            if (!billingAddress.isEmpty()) {
                View addrCard = createInfoCard(billingAddress, getResources().getString(R.string.str_billing_address),
                        R.drawable.ic_billing);
                mainLayout.addView(addrCard, layout);
            }

            if (!shippingAddress.isEmpty()) {
                View shipCard = createInfoCard(shippingAddress, getResources().getString(R.string.str_shipping_address),
                        R.drawable.ic_shipping);
                mainLayout.addView(shipCard, layout);
            }
        }

    }
}
