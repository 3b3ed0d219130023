package com.ixvizo.newdesignassistant.connection;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Colorized status adapter.
 */
public class ColorStatusAdapter extends ArrayAdapter {
    /**
     * The same list object given to super, so colours written through getItemAt are what the rows
     * show.
     */
    List<ContentValues> items;
    int layoutResId;
    Context context;

    /**
     * Colorized status adapter.
     *
     * @param context  Context
     * @param layoutResId Layout resource
     * @param items    Items
     */
    public ColorStatusAdapter(Context context, int layoutResId, List items) {
        super(context, layoutResId, items);
        this.items = items;
        this.layoutResId = layoutResId;
        this.context = context;
    }

    /**
     * Get status count.
     *
     * @return The number of items in the data adapter
     */
    @Override
    public int getCount() {
        return this.items.size();
    }

    /**
     * Get status item.
     *
     * @param position Position
     * @return status data
     */
    public ContentValues getItemAt(int position) {
        return this.items.get(position);
    }

    /**
     * Get adapter view.
     *
     * @param position    Position
     * @param convertView Convert view
     * @param parent      Parent
     * @return Adapter view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder avoids repeated findViewById on recycled rows.
        ColorItemHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout params on the row's root are not applied.
            convertView = inflater.inflate(layoutResId, null);
            holder = new ColorItemHolder(this);
            holder.label = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ColorItemHolder) convertView.getTag();
        }

        ContentValues status = items.get(position);
        // Every item needs a "name" value. A missing one throws here.
        holder.label.setText(status.get("name").toString());

        int color = Color.BLACK;
        // A missing colour also lands in the catch, since toString on null throws.
        try {
            // Accepts "#RRGGBB" or "#AARRGGBB". For example, "#FF0000" is red. Any other string
            // falls back to black.
            color = Color.parseColor(status.get("color").toString());
        } catch (Exception e) {
            // Keep black for an invalid color
        }
        holder.label.setTextColor(color);

        return convertView;
    }

    /**
     * Returns the ContentValues row rather than the base adapter's item.
     */
    public Object getItem(int position) {
        return getItemAt(position);
    }
}
