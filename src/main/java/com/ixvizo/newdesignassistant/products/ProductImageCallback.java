/*
 * Ion completion callback for product thumbnails that hides the loading spinner once the load
 * ends, whether it succeeded or failed; Ion itself fills the image view.
 */
package com.ixvizo.newdesignassistant.products;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

class ProductImageCallback implements com.koushikdutta.async.future.FutureCallback<ImageView> {
    final ProductListAdapter adapter;
    final ProgressBar progressBar;

    ProductImageCallback(ProductListAdapter adapter, ProgressBar progressBar) {
        this.adapter = adapter;
        this.progressBar = progressBar;
    }

    @Override
    public void onCompleted(Exception exception, ImageView view) {
        progressBar.setVisibility(View.GONE);
    }
}
