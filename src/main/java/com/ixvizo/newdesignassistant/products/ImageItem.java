/*
 * Holds an image's display URL and an optional zoom URL; getZoomUrl falls back to the display URL
 * when no zoom URL is set.
 */
package com.ixvizo.newdesignassistant.products;

public class ImageItem {
    String url;
    String zoomUrl;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setZoomUrl(String url) {
        this.zoomUrl = url;
    }

    public String getUrl() {
        return url;
    }

    public String getZoomUrl() {
        return zoomUrl == null ? url : zoomUrl;
    }
}
