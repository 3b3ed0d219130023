/*
 * Completion callback for loading an image into one page of ImagePagerAdapter; it holds that
 * page's progress bar.
 */
package com.ixvizo.newdesignassistant.products;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

class PagerImageCallback implements com.koushikdutta.async.future.FutureCallback<ImageView> {
    final ImagePagerAdapter adapter;
    final ProgressBar progressBar;

    PagerImageCallback(ImagePagerAdapter adapter, ProgressBar progressBar) {
        this.adapter = adapter;
        this.progressBar = progressBar;
    }

    /**
     * Hides the page spinner on every call, whether or not an exception is passed.
     */
    @Override
    public void onCompleted(Exception exception, ImageView view) {
        // Because of this, a failed load still ends with the spinner hidden, and no error is shown
        // here.
        progressBar.setVisibility(View.GONE);
    }
}
