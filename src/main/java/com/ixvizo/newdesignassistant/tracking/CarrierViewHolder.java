package com.ixvizo.newdesignassistant.tracking;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of a carrier list item for CarrierListAdapter.
 */
class CarrierViewHolder {
    /**
     * Filled once when a row is inflated, then read back from the row's tag when the row is
     * reused.
     */
    TextView label;
    ImageView logo;
}
