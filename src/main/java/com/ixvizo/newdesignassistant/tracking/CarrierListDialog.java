/*
 * Shows the carriers for a tracking code in a searchable dialog and reports the tapped carrier to
 * the fragment that opened it. onAttach must run before onCreateDialog, because the dialog is
 * built from the activity stored there. The package-visible fields are state shared with the
 * adapter, the filter and the click listeners in this package.
 */
package com.ixvizo.newdesignassistant.tracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;

import java.util.ArrayList;

public class CarrierListDialog extends DialogFragment {

    /**
     * CarrierListAdapter reads listView and context, CarrierItemClickListener reads callback and
     * searchField, and CarrierListFilter reads carriers and replaces adapter on each result.
     */
    ListView listView;
    EditText searchField;
    Activity activity;
    CarrierSelectionListener callback;
    /**
     * Full unfiltered list; the filter always searches this one, so a narrower search still starts
     * from every carrier.
     */
    ArrayList<Carrier> carriers;
    CarrierListAdapter adapter;
    Context context; // used by the adapter

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        context = activity;
        try {
            // The listener is the target fragment, not the activity; a fragment that does not
            // implement CarrierSelectionListener fails here.
            callback = (CarrierSelectionListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ClickCarrierListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = activity.getLayoutInflater();

        // Keys are the ones CarrierSpinner.performClick puts; a missing key gives null.
        Bundle extras = getArguments();
        String trackingCode = extras.getString("bundle_tracking_code");
        String orderCarrier = extras.getString("bundle_order_carrier");
        String searchText = extras.getString("bundle_search_text");

        carriers = CarrierRepository.loadCarriers(trackingCode);
        adapter = new CarrierListAdapter(this, R.layout.carrier_list_item, carriers);

        View dialogView = inflater.inflate(R.layout.dialog_carrier_list, null);
        listView = (ListView) dialogView.findViewById(R.id.dialog_carrier_lvCarriers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new CarrierItemClickListener(this));

        searchField = (EditText) dialogView.findViewById(R.id.dialog_carrier_etSearch);
        // The watcher is added before the setText below, so it is also notified of the restored
        // search text.
        searchField.addTextChangedListener(new CarrierSearchWatcher(this));
        // set search text if it was present in the search field
        searchField.setText(searchText);

        // fill the title with custom view
        View title = inflater.inflate(R.layout.dialog_tracking_title, null);
        TextView orderText = (TextView) title.findViewById(R.id.tvSubtitleValue);
        orderText.setText(orderCarrier);
        RelativeLayout container = (RelativeLayout) title.findViewById(R.id.rlTitleContainer);
        // Tapping the title shows the order's carrier name as a toast.
        container.setOnClickListener(new CarrierTitleClickListener(this, orderCarrier));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(title).setView(dialogView);

        return builder.create();
    }
}
