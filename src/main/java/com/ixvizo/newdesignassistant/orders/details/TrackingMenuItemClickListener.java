/*
 * Handles the row popup's three actions for one list position. Delete asks for confirmation and
 * hands the number to DeleteTrackingClickListener. Edit opens the edit dialog prefilled, and track
 * opens the web track dialog. Delete and edit first look up the number and show a no-data toast
 * when it is missing.
 */
package com.ixvizo.newdesignassistant.orders.details;

import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.Arastta.MobileAssistant.R;

class TrackingMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final TrackingFragment fragment;
    final int position;

    TrackingMenuItemClickListener(TrackingFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.del_track_number) {
            // delete this tracking number
            String trackingNumber = fragment.getTrackingNumber(position);
            // Null when the entry has neither track_number nor tracking_number, or reading it
            // failed.
            if (trackingNumber == null) {
                Toast.makeText(fragment.context, fragment.resources.getString(R.string.msg_no_tracking_data),
                    Toast.LENGTH_LONG).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);

                builder.setTitle(fragment.resources.getString(R.string.str_confirmation));
                builder.setMessage(fragment.resources.getString(R.string.del_track_confirmation));

                // Add the buttons
                String yes = fragment.resources.getString(R.string.positive_button);
                builder.setPositiveButton(yes, new DeleteTrackingClickListener(this, trackingNumber));
                // Only a positive button is set; backing out dismisses without deleting.
                builder.setCancelable(true);
                builder.show();
            }
        } else if (menuItem.getItemId() == R.id.edit_track_number) {
            // edit action (input form)
            String trackingNumber = fragment.getTrackingNumber(position);
            if (trackingNumber == null) {
                Toast.makeText(fragment.context, fragment.resources.getString(R.string.msg_no_tracking_data),
                        Toast.LENGTH_LONG).show();
            } else {
                fragment.showEditTrackingDialog(trackingNumber);
            }
        } else if (menuItem.getItemId() == R.id.track_this_number) { //track number using web view
            // This path does no number check here; showTrackingDialog itself toasts when the
            // number is missing.
            fragment.showTrackingDialog(position);
        }
        // Returns true for every item, so the click always counts as handled.
        return true;
    }
}
