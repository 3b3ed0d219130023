package com.ixvizo.newdesignassistant.tracking;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.util.Logger;

import java.util.ArrayList;

/**
 * Custom ArrayAdapter to allow customization in how the Carriers are displayed in the Carrier list.
 */
class CarrierListAdapter extends ArrayAdapter<Carrier> implements Filterable {

    /**
     * The dialog supplies the context, the list view and the full carrier list.
     */
    final CarrierListDialog dialog;
    private ArrayList<Carrier> carriers;
    ArrayList<Carrier> filteredCarriers;

    public CarrierListAdapter(CarrierListDialog dialog, int textViewResourceId,
                              ArrayList carriers) {
        // ArrayAdapter gets the same list object as this.carriers, so the count and the rows come
        // from one list.
        super(dialog.context, textViewResourceId, carriers);
        this.dialog = dialog;
        this.carriers = carriers;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CarrierViewHolder viewHolder;
        // Views are inflated and looked up once per row; recycled rows reuse the holder stored in
        // the tag.
        if (convertView == null) {
            convertView = dialog.getActivity().getLayoutInflater()
                    .inflate(R.layout.carrier_list_item, null);
            viewHolder = new CarrierViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.carrier_list_item_tvCarrier);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.carrier_list_item_ivLogo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CarrierViewHolder) convertView.getTag();
        }

        viewHolder.label.setText(carriers.get(position).getName());

        // if resource is present set it; otherwise no image will be shown
        int logoResId;
        try {
            // A resource id that does not exist, such as the default 0, throws NotFoundException.
            // It is logged and the image is cleared, so a recycled row shows no other carrier's
            // logo.
            logoResId = carriers.get(position).getLogoResId();
            Drawable drawable = ContextCompat.getDrawable(dialog.context, logoResId);
            viewHolder.logo.setImageDrawable(drawable);
        } catch (Resources.NotFoundException e) {
            // carrier does not have logo
            Logger.log("Carrier " + carriers.get(position).getName() + " does not have logo");
            viewHolder.logo.setImageDrawable(null);
        }

        // Selection takes priority over highlighting. Every branch sets a color, so a recycled row
        // does not keep its previous background.
        if (position == dialog.listView.getSelectedItemPosition()) {
            convertView.setBackgroundColor(ContextCompat.getColor(dialog.context,
                    R.color.selected_item));
        } else if (carriers.get(position).isHighlighted()) {
            convertView.setBackgroundColor(ContextCompat.getColor(dialog.context,
                    R.color.char_orders_fill));
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(dialog.context,
                    R.color.transparent));
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter bound to this adapter.
        return new CarrierListFilter(this);
    }
}
