/*
 * Copies the tracking number from the track dialog's subtitle to the system clipboard as plain
 * text labelled "Tracking code", then confirms with a short toast.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.Arastta.MobileAssistant.R;

class CopyTrackingClickListener implements View.OnClickListener {
    final TrackingFragment fragment;
    final String trackingCode;

    CopyTrackingClickListener(TrackingFragment fragment, String trackingCode) {
        this.fragment = fragment;
        this.trackingCode = trackingCode;
    }
    @Override
    public void onClick(View view) {
        ClipboardManager cm = (ClipboardManager) fragment.context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("Tracking code", trackingCode));
        // resources is assigned in TrackingFragment.onActivityCreated, so that must have run
        // first.
        Toast.makeText(fragment.context, fragment.resources.getString(R.string.copied_to_clipboard),
                Toast.LENGTH_SHORT).show();
    }

}
