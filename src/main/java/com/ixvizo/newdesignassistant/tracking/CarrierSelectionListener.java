/*
 * Receives the chosen carrier id and the search text at that moment.
 */
package com.ixvizo.newdesignassistant.tracking;

public interface CarrierSelectionListener {
    void onCarrierSelected(int carrierId, String searchText);
}
