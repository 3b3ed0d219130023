/*
 * Holds the CheckedTextView of one status row, so a recycled row does not have to look it up
 * again.
 */
package com.ixvizo.newdesignassistant.orders;

import android.widget.CheckedTextView;

class StatusListViewHolder {
    final StatusListAdapter owner;
    CheckedTextView text;
    StatusListViewHolder(StatusListAdapter owner) { this.owner = owner; }
}
