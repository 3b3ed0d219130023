/*
 * Supplies the built-in list of parcel carriers and turns a carrier id and a tracking number into
 * that carrier's tracking page address. allCarriers builds the list. The two loadCarriers
 * overloads sort it for the dialog and for the spinner. buildTrackUrl looks a carrier up by id in
 * a newly built list.
 */
package com.ixvizo.newdesignassistant.tracking;

import android.content.res.Resources;

import com.Arastta.MobileAssistant.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The carriers whose tracking page can be opened for a tracking number. Both lists use the same
 * ids; id 0 is the "choose a carrier" entry of the spinner list only.
 */
public final class CarrierRepository {

    /**
     * Every member is static, and the only constructor is private, so the class is never
     * instantiated.
     */
    private CarrierRepository() {
    }

    /**
     * A fresh copy on every call, because the dialog marks carriers as highlighted.
     */
    private static ArrayList<Carrier> allCarriers() {
        ArrayList<Carrier> carriers = new ArrayList<>();
        // Each tracking URL holds a {number} placeholder that buildTrackUrl fills. Ids must stay
        // unique, because the lookup returns the first match.
        carriers.add(new Carrier(1, "DHL", "https://www.dhl.com/en/express/tracking.html?AWB={number}", "https://www.dhl.com", 0));
        carriers.add(new Carrier(2, "FedEx", "https://www.fedex.com/fedextrack/?trknbr={number}", "https://www.fedex.com", 0));
        carriers.add(new Carrier(3, "UPS", "https://www.ups.com/track?tracknum={number}", "https://www.ups.com", 0));
        carriers.add(new Carrier(4, "USPS", "https://tools.usps.com/go/TrackConfirmAction?tLabels={number}", "https://www.usps.com", 0));
        carriers.add(new Carrier(5, "Royal Mail", "https://www.royalmail.com/track-your-item#/tracking-results/{number}", "https://www.royalmail.com", 0));
        return carriers;
    }

    /**
     * Spinner list: the "choose a carrier" entry (id 0) first, then the carriers by name.
     */
    public static ArrayList<Carrier> loadCarriers(Resources resources) {
        // Reuses the sorted dialog list; the cast on null only selects the String overload.
        ArrayList<Carrier> carriers = loadCarriers((String) null);
        // The prompt is inserted after sorting, so it stays first whatever its translated title
        // is.
        carriers.add(0, new Carrier(0, resources.getString(R.string.str_choose_carrier), "", "", 0));
        return carriers;
    }

    /**
     * Dialog list: the carriers sorted by name.
     */
    public static ArrayList<Carrier> loadCarriers(String trackingCode) {
        ArrayList<Carrier> carriers = allCarriers();
        // Carrier's natural ordering decides the order, so Carrier has to be Comparable.
        Collections.sort(carriers);
        return carriers;
    }

    /**
     * The carrier's tracking page for the number, or null for an unknown carrier id.
     */
    public static String buildTrackUrl(int carrierId, String trackingNumber, String dateAdd) {
        for (Carrier carrier : allCarriers()) {
            if (carrier.getId() == carrierId) {
                // The number is percent-encoded first, so spaces or slashes can't break the
                // address. Every {number} in the template is replaced.
                return carrier.getTrackingUrl().replace("{number}", android.net.Uri.encode(trackingNumber));
            }
        }
        return null;
    }
}
