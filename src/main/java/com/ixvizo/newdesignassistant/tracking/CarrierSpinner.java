/*
 * Replaces the spinner's own dropdown with CarrierListDialog, passing the tracking code, order
 * carrier and search text as dialog arguments. All setters should be called before a click,
 * because performClick hands the stored fragment manager and fragment to the dialog. The fragment
 * becomes the dialog's target and receives the selection through CarrierSelectionListener.
 */
package com.ixvizo.newdesignassistant.tracking;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.ixvizo.newdesignassistant.orders.details.TrackingFragment;

public class CarrierSpinner extends Spinner {
    private String trackingCode;
    private String carrier;
    private FragmentManager fragmentManager;
    private Fragment fragment;

    public CarrierSpinner(Context context) {
        super(context);
    }

    public CarrierSpinner(Context context, int mode) {
        super(context, mode);
    }

    public CarrierSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarrierSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CarrierSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns true without calling super, so the built-in spinner popup is not opened.
     */
    @Override
    public boolean performClick() {
        // Empty unless the fragment is a TrackingFragment; its selected carrier name then prefills
        // the dialog's search field.
        String search = "";
        if (fragment instanceof TrackingFragment) {
            TrackingFragment trackingFragment = (TrackingFragment) fragment;
            search = trackingFragment.getSelectedCarrierName();
        }
        CarrierListDialog carrierListDialog = new CarrierListDialog();
        Bundle bundle = new Bundle();
        // These keys must match the ones CarrierListDialog.onCreateDialog reads.
        bundle.putString("bundle_tracking_code", trackingCode);
        bundle.putString("bundle_order_carrier", carrier);
        bundle.putString("bundle_search_text", search);
        carrierListDialog.setArguments(bundle);
        // The dialog casts this target fragment to CarrierSelectionListener in onAttach.
        carrierListDialog.setTargetFragment(fragment, 0);
        carrierListDialog.show(fragmentManager, "CarrierListDialog");
        return true;
    }
}
