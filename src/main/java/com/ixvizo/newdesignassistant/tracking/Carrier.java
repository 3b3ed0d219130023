package com.ixvizo.newdesignassistant.tracking;

/**
 * Raw Comparable: compareTo throws ClassCastException for anything other than a Carrier.
 */
public class Carrier implements Comparable {
    private int id;
    private String name;
    private String trackingUrl;
    private String website;
    private int logoResId = 0;
    private boolean highlighted = false;

    @Override
    public int compareTo(Object o) {
        return compareCarriers((Carrier) o);
    }

    public Carrier(int id, String name, String trackingUrl, String website, int logoResId) {
        this.id = id;
        this.name = name;
        this.trackingUrl = trackingUrl;
        this.website = website;
        this.logoResId = logoResId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public String getWebsite() {
        return website;
    }

    public int getLogoResId() {
        return logoResId;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Compares two Carriers, returning a negative value if Carrier A should show above Carrier B,
     * 0 if they are equal, and a positive value if Carrier B should show above carrier A.
     * <p>
     * Sorts by the following qualities:
     * 1. Highlighted carriers show first, alph. sorted
     * 2. The rest of the carriers, alph. sorted
     *
     * @param other the carrier being compared
     * @return result of sort
     */
    public int compareCarriers(Carrier other) {
        // Names are lowercased first, so "DHL" and "dhl" compare as equal. A null name on either
        // side throws.
        int result;
        String otherName = other.getName().toLowerCase();
        String thisName = name.toLowerCase();
        // 1. Highlighted carriers show first, alph. sorted.
        if (highlighted) {
            if (other.isHighlighted()) {
                // 2. Both highlighted, sort alphabetically.
                // -1, 0 or 1 as this name comes before, equals or comes after the other name
                result = thisName.compareTo(otherName) <= 0 ? thisName.compareTo(otherName)
                        < 0 ? -1 : 0 : 1;
            } else {
                // 3. Highlighted show first.
                result = -1;
            }
        } else {
            if (other.isHighlighted()) {
                // 4. other is highlighted, so other should be first.
                result = 1;
            } else {
                // 5. Both aren't highlighted, sort alphabetically.
                result = thisName.compareTo(otherName);
            }
        }
        return result;
    }
}
