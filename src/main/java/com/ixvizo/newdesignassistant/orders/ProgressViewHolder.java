/*
 * Holds the spinner row that OrdersAdapter shows for a null list entry; onBindViewHolder sets its
 * progress bar to indeterminate.
 */
package com.ixvizo.newdesignassistant.orders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.Arastta.MobileAssistant.R;

public class ProgressViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;

    public ProgressViewHolder(View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.progressBar1);
    }
}
