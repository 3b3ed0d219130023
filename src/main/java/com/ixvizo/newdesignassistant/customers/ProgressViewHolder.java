/*
 * Holds the progress-bar row shown for null list entries. The adapter sets the bar to
 * indeterminate on each bind.
 */
package com.ixvizo.newdesignassistant.customers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.Arastta.MobileAssistant.R;

public class ProgressViewHolder  extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;
    public ProgressViewHolder(View v) {
        super(v);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
    }
}
