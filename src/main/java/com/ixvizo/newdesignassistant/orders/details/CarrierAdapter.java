/*
 * Feeds the carrier list into the spinners of the track and edit dialogs, drawing each row with
 * ArrayAdapter's default view for the given layout resource.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ixvizo.newdesignassistant.tracking.Carrier;

import java.util.ArrayList;

class CarrierAdapter extends ArrayAdapter<Carrier> {
    final TrackingFragment fragment;
    public CarrierAdapter(TrackingFragment fragment, Context context, int resource, ArrayList<Carrier> carriers) {
        super(context, resource, carriers);
        this.fragment = fragment;
    }

}
