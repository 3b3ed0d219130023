/*
 * Holder for the loading row shown for a null product entry; the adapter sets its progressBar,
 * found by id progressBar1, to indeterminate on bind.
 */
package com.ixvizo.newdesignassistant.products;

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
