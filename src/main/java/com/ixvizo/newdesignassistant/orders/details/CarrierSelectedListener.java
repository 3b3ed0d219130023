/*
 * Handles a carrier pick in the track dialog. It first puts the dialog back into its prompt state.
 * Then, for a real carrier, it passes the built URL to the fragment's page loader.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.view.View;
import android.widget.AdapterView;

import com.ixvizo.newdesignassistant.tracking.Carrier;
import com.ixvizo.newdesignassistant.tracking.CarrierRepository;

/**
 * Builds and loads a tracking URL from the chosen carrier, the tracking number and the entry date
 * passed as trackingDate.
 */
class CarrierSelectedListener implements AdapterView.OnItemSelectedListener {
    final TrackingFragment fragment;
    final String trackingCode;
    final String trackingDate;

    CarrierSelectedListener(TrackingFragment fragment, String trackingCode, String trackingDate) {
        this.fragment = fragment;
        this.trackingCode = trackingCode;
        this.trackingDate = trackingDate;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Hiding any earlier page and showing the prompt first means a placeholder pick leaves the
        // dialog asking for a carrier; loadTrackingPage later swaps in the loading view.
        fragment.trackingWebView.setVisibility(View.INVISIBLE);
        fragment.chooseCarrierText.setVisibility(View.VISIBLE);

        Carrier c = (Carrier)parent.getItemAtPosition(position);
        // Id 0 is the "none" entry, so picking it loads nothing.
        if (c.getId() != 0) {
            String trackingUrl = CarrierRepository.buildTrackUrl(c.getId(), trackingCode, trackingDate);
            fragment.loadTrackingPage(trackingUrl);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
