/*
 * Renders a customer's addresses as a vertical stack of info cards. onCreateView must run first,
 * because it sets mainLayout and emptyText. notifyAction then passes a JSONObject to
 * loadAddresses. loadAddresses rebuilds the stack from the object's "addresses" array, adding one
 * card for each entry that CustomerInfoParser turns into at least one InfoItem. getInstance hands
 * out a single shared fragment object.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the addresses of a customer
 */
public class AddressesFragment extends DefaultActionFragment {

    View rootView;
    LinearLayout mainLayout;
    private static AddressesFragment instance;

    /**
     * Creates the shared fragment on first use; every later call returns that same object, so
     * fields set on it survive between uses.
     */
    public static AddressesFragment getInstance(){
        if(instance == null){
            instance = new AddressesFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.info_tab_fragment, container, false);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.main_layout);
        emptyText = (TextView) rootView.findViewById(R.id.empty_view);
        return rootView;
    }

    @Override
    public void notifyAction(Object extraData){
        // Any payload other than a JSONObject throws ClassCastException here.
        final JSONObject result = (JSONObject)extraData;
        loadAddresses(result);
    }

    private void loadAddresses(JSONObject addresses){
        // Old cards are removed first, so a repeated call does not stack duplicates.
        mainLayout.removeAllViews();
        CustomerInfoParser parser = new CustomerInfoParser(context);
        JSONArray customerAddresses = null;
        if(addresses.has("addresses")) {
            try {
                customerAddresses = addresses.getJSONArray("addresses");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A missing key, a value that is not an array, and an empty array all take the else
        // branch.
        if(customerAddresses != null && customerAddresses.length() > 0) {
            setEmptyVisible(false);
            for(int i=0; i < customerAddresses.length(); i++) {
                JSONObject entry = null;

                try {
                    entry = customerAddresses.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An element that is not a JSON object leaves entry null and is skipped without
                // stopping the loop.
                if(entry != null) {
                    ArrayList<InfoItem> addressConnections = parser.parseAddressInfo(entry);
                    // An entry that parses to no items adds no card. If every entry does so, the
                    // stack stays empty while setEmptyVisible(false) is still in effect.
                    if(addressConnections.size() > 0) {
                        View card = createInfoCard(addressConnections, null);
                        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // setMargins takes pixels in the order left, top, right, bottom.
                        layout.setMargins(4,4,4,6);
                        mainLayout.addView(card, layout);
                    }
                }
            }
        }
        else {
            setEmptyVisible(true);
        }
    }
}
