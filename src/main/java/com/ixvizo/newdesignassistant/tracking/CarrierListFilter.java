package com.ixvizo.newdesignassistant.tracking;

import android.widget.Filter;

import com.Arastta.MobileAssistant.R;

import java.util.ArrayList;

class CarrierListFilter extends Filter {
    final CarrierListAdapter adapter;

    CarrierListFilter(CarrierListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {

        // get user-entered search string (the text given to filter, not the field, which this
        // worker thread must not read)
        constraint = constraint.toString().toLowerCase();

        FilterResults result = new FilterResults();
        // if there is something to filter, try to do this
        if (constraint.length() > 0) {
            ArrayList<Carrier> filteredItems = new ArrayList<Carrier>();

            // Always searches the full dialog list, not the previous result, so deleting
            // characters widens the matches again. Matching is case-insensitive on any substring,
            // for example "ex" matches "FedEx".
            for (Carrier c : adapter.dialog.carriers) {
                if (c.getName().toLowerCase().contains(constraint)) {
                    filteredItems.add(c);
                }
            }
            result.count = filteredItems.size();
            result.values = filteredItems;
        } else {
            // add all carriers, because there is nothing to process
            result.count = adapter.dialog.carriers.size();
            // An empty search returns the full list object itself, not a copy.
            result.values = adapter.dialog.carriers;
        }
        return result;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.filteredCarriers = (ArrayList<Carrier>) results.values;
        // a new adapter with the filtered list replaces the one on the list view
        adapter.dialog.adapter = new CarrierListAdapter(adapter.dialog, R.layout.carrier_list_item, adapter.filteredCarriers);
        adapter.dialog.listView.setAdapter(adapter.dialog.adapter);
    }
}
