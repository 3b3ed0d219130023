/*
 * Shows order statuses as checkable rows, one CheckedTextView per status, each coloured by its
 * status code using the given connection settings. Rows are recycled with a StatusListViewHolder
 * kept in the view's tag. Every call re-applies the checked state from the model to the parent
 * ListView, so the checks follow StatusModel.isSelected rather than earlier taps.
 */
package com.ixvizo.newdesignassistant.orders;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.connection.ConnectionSettings;
import com.ixvizo.newdesignassistant.util.CommonSettings;

import java.util.ArrayList;

public class StatusListAdapter extends ArrayAdapter<StatusModel> {
    ArrayList<StatusModel> statuses;
    Context context;
    /**
     * Colour settings passed with each status code and Color.BLACK to
     * CommonSettings.getCustomColorFor.
     */
    private ConnectionSettings colorConfig;
    public StatusListAdapter(Context context, int layoutResourceId,
                             ArrayList<StatusModel> data, ConnectionSettings colorConfig) {
        super(context, layoutResourceId, data);
        statuses = data;
        this.context = context;
        this.colorConfig = colorConfig;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        StatusListViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater
                    .inflate(
                            R.layout.my_select_dialog_multichoice,
                            null);
            holder = new StatusListViewHolder(this);
            holder.text = (CheckedTextView) convertView
                    .findViewById(android.R.id.text1);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so findViewById runs once per inflated
            // row.
            holder = (StatusListViewHolder) convertView.getTag();
        }
        StatusModel stat = statuses.get(position);
        boolean isSelected = stat.isSelected();
        ((ListView) parent).setItemChecked(position, isSelected);
        int color = CommonSettings.getCustomColorFor(stat.code, Color.BLACK, colorConfig);
        holder.text.setTextColor(color);
        holder.text.setText(stat.getName());
        return convertView;
    }
}
