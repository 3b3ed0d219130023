/*
 * Backs an adapter view of NamedValue entries, drawing each label in a colour looked up from the
 * entry's value. The closed view and the drop-down rows both go through buildView. buildView
 * reuses a recycled row when it gets one, or else inflates the layout given to the constructor,
 * then fills that row's android.R.id.text1 TextView. getCount and buildView both read the array
 * passed to the constructor, so they always agree on the entries.
 */
package com.ixvizo.newdesignassistant.orders;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvizo.newdesignassistant.util.CommonSettings;
import com.ixvizo.newdesignassistant.widgets.NamedValue;

public class ColorItemAdapter extends ArrayAdapter<NamedValue> {

    final OrderStatusManager owner;
    /**
     * -1 means no row is marked; any value above -1 is checked on the parent ListView each time a
     * row is built.
     */
    int selectedPosition;

    int layoutResId;
    private NamedValue[] colorItems = null;

    public ColorItemAdapter(OrderStatusManager owner, Context context, int layoutResourceId,
                            NamedValue[] data) {
        super(context, layoutResourceId, data);
        this.owner = owner;
        selectedPosition = -1;
        colorItems = data;
        layoutResId = layoutResourceId;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent, false);
    }

    @Override
    public int getCount() {
        // A null array gives an empty list instead of an exception.
        if (colorItems != null) {
            return colorItems.length;
        } else {
            return 0;
        }
    }

    public boolean isEnabled(int position) {
        return true;
    }

    public View buildView(int position, View convertView, ViewGroup parent,
                          boolean isDropDown) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, null);
        }
        if (selectedPosition > -1) {
            ((ListView) parent).setItemChecked(selectedPosition, true);
        }
        // position indexes colorItems directly, so it must be below getCount().
        NamedValue item = colorItems[position];
        TextView txtTitle = (TextView) convertView.findViewById(android.R.id.text1);
        txtTitle.setText(item.getLabel());
        // The text colour comes from CommonSettings for the item's value, with Color.BLACK passed
        // as the second argument.
        txtTitle.setTextColor(CommonSettings.getCustomColor(item.getValue(), Color.BLACK));
        return convertView;

    }

}
