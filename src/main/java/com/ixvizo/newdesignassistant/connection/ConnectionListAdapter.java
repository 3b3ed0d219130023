/*
 * Shows a list of StoreListItem connections, drawing each row's title and id and highlighting the
 * row at selectedPosition. Rows are read from the adapter's own copy of the items list. Callers
 * move the highlight with setSelectedPosition, and the change appears only when rows are next
 * bound.
 */
package com.ixvizo.newdesignassistant.connection;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;

import java.util.ArrayList;

/**
 * StoreListItem list adapter.
 */
public class ConnectionListAdapter extends ArrayAdapter {
    ArrayList<StoreListItem> items = new ArrayList<>();
    int layoutResId;
    Context context;

    /**
     * Index of the highlighted row; it starts at 0, so the first row is highlighted until
     * setSelectedPosition is called.
     */
    int selectedPosition = 0;

    /**
     * Connection list adapter.
     *
     * @param context     Context
     * @param layoutResId Layout resource
     * @param items       Items
     */
    public ConnectionListAdapter(Context context, int layoutResId, ArrayList<StoreListItem> items) {
        super(context, layoutResId, items);
        this.context = context;
        this.layoutResId = layoutResId;
        // Copies the given items, so later changes to the caller's list are not seen by
        // getConnection or getView.
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    /**
     * Get connection settings by position.
     *
     * @param position Position
     * @return Result status item
     */
    public StoreListItem getConnection(int position) {
        // Throws IndexOutOfBoundsException for a position outside the copied list.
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

        if (convertView == null) {
            // Inflates a new row only when no recycled view is given; a recycled row is rebound
            // below.
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        }

        StoreListItem item = getConnection(position);
        // A null entry leaves the row as inflated or recycled, without new text.
        if (item != null) {
            ((TextView) convertView.findViewById(R.id.connection_title)).setText(item.getTitle());
            ((TextView) convertView.findViewById(R.id.connection_id)).setText(
                    context.getResources().getString(R.string.connection_id) + ": " + item.getId());

            // Selected state and title color are set in both branches because a recycled row may
            // still carry another row's state; the selected row's title uses revenue_color, the
            // others solid_black.
            if (position == selectedPosition) {
                convertView.setSelected(true);
                ((TextView) convertView.findViewById(R.id.connection_title))
                        .setTextColor(ContextCompat.getColor(context, R.color.revenue_color));
            } else {
                convertView.setSelected(false);
                ((TextView) convertView.findViewById(R.id.connection_title))
                        .setTextColor(ContextCompat.getColor(context, R.color.solid_black));
            }
        }
        return convertView;
    }

    /**
     * Returns the same StoreListItem as getConnection, taken from the copied list.
     */
    public Object getItem(int position) {
        return getConnection(position);
    }

    /**
     * Set selected position.
     *
     * @param position Selected position
     */
    public void setSelectedPosition(int position) {
        // Only stores the index; no redraw is triggered here.
        this.selectedPosition = position;
    }
}
