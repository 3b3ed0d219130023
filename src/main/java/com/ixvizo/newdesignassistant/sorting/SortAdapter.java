/*
 * Builds the rows of a sort-option list from SortOption items. Each row's ascending and descending
 * buttons send MenuFragment a new SortOption with the row's title and key and the chosen
 * direction. Because a new object is sent, a tap never changes the items the adapter holds.
 */
package com.ixvizo.newdesignassistant.sorting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Arastta.MobileAssistant.R;
import com.ixvizo.newdesignassistant.fragments.MenuFragment;

import java.util.ArrayList;

/**
 * Rows of the sort dialog: the option's title with an ascending and a descending button. A tap
 * on either applies that option and direction to the fragment.
 */
public class SortAdapter extends ArrayAdapter<SortOption> {
    /**
     * Row layout resource; it must contain the sort_title, sort_asc and sort_desc views that
     * getView looks up.
     */
    private final int layout;
    private final MenuFragment fragment;

    public SortAdapter(Context context, int layout, ArrayList<SortOption> options, MenuFragment fragment, String title) {
        super(context, layout, options);
        this.layout = layout;
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Its title and both listeners are set again on every
        // call, so a reused row never acts for the option it showed before.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        final SortOption option = getItem(position);
        ((TextView) row.findViewById(R.id.sort_title)).setText(option.getTitle());
        row.findViewById(R.id.sort_asc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // option is final so the listener can capture it. A fresh SortOption carries the
                // direction, leaving the list item untouched.
                fragment.applySortOption(new SortOption(option.getTitle(), option.getKey(), true));
            }
        });
        row.findViewById(R.id.sort_desc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.applySortOption(new SortOption(option.getTitle(), option.getKey(), false));
            }
        });
        return row;
    }
}
