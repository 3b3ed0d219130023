package com.ixvizo.newdesignassistant.orders.details;

import android.content.DialogInterface;

import com.ixvizo.newdesignassistant.connection.RequestParams;
import com.ixvizo.newdesignassistant.orders.OrderDetailsFragment;

/**
 * Sends the delete request through the parent fragment's runAction, not through SaveTrackingTask.
 */
class DeleteTrackingClickListener implements DialogInterface.OnClickListener {
    final TrackingMenuItemClickListener parentClickListener;
    final String trackingNumber;

    DeleteTrackingClickListener(TrackingMenuItemClickListener parentClickListener, String trackingNumber) {
        this.parentClickListener = parentClickListener;
        this.trackingNumber = trackingNumber;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        RequestParams params = new RequestParams();
        params.setParam("call_function", "set_order_action"); //request name
        // fragment.order must be set before the delete is confirmed.
        params.setParam("order_id", parentClickListener.fragment.order.getId_order());
        params.setParam("tracking_number", trackingNumber);
        params.setParam("action", "del_track");

        // The parent fragment (the details page holding this tab) runs it.
        OrderDetailsFragment targetFragment = (OrderDetailsFragment) this.parentClickListener.fragment.getParentFragment();
        targetFragment.runAction(params);
    }
}
