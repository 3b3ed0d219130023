/*
 * Finishes an asynchronous image load into a preview ImageView. When the future completes, it
 * hides the progress bar, then either shows the placeholder drawable at a fixed size on failure or
 * lets the view fill its parent on success.
 */
package com.ixvizo.newdesignassistant.products;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Arastta.MobileAssistant.R;

class PreviewImageCallback implements com.koushikdutta.async.future.FutureCallback<ImageView> {

    final ImagePreviewShowListener previewListener;
    final ProgressBar progressBar;
    final ImageView imageView;

    PreviewImageCallback(ImagePreviewShowListener previewListener, ProgressBar progressBar, ImageView imageView) {
        this.previewListener = previewListener;
        this.progressBar = progressBar;
        this.imageView = imageView;
    }

    @Override
    public void onCompleted(Exception e, ImageView image) {
        // The spinner is hidden on both outcomes, so it never stays visible after a failed load.
        progressBar.setVisibility(View.GONE);
        if (e != null) {
            imageView.setImageResource(R.drawable.ic_image_holder);
            // The 200 by 200 size is in raw pixels, so the placeholder's on-screen size changes
            // with screen density.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(200, 200);
            imageView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
        }
    }
}
