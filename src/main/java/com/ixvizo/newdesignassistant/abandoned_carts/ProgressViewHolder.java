/*
 * Holds the progress bar of a loading row, which CartListAdapter shows for a null list entry and
 * sets to indeterminate when binding.
 */
package com.ixvizo.newdesignassistant.abandoned_carts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.Arastta.MobileAssistant.R;

public class ProgressViewHolder extends RecyclerView.ViewHolder {

    public ProgressBar progressBar;

    public ProgressViewHolder(View v) {
        super(v);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
    }
}
