/*
 * Fills the full-screen image preview once its dialog is shown. It first wires the close button,
 * then loads the zoom image URL into the dialog's image view with the loading spinner attached.
 * The fragment supplies the context used for loading, and the dialog and URL are fixed when the
 * listener is built. The views are looked up in onShow, after openImagePreview has already set the
 * dialog's layout.
 */
package com.ixvizo.newdesignassistant.products;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.Arastta.MobileAssistant.R;

class ImagePreviewShowListener implements DialogInterface.OnShowListener {
    final ProductDetailsFragment fragment;
    final Dialog dialog;
    final String imageUrl;

    ImagePreviewShowListener(ProductDetailsFragment fragment, Dialog dialog, String imageUrl) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The close listener gets this object so it can reach the same dialog and dismiss it.
        ImageButton closeDialogBtn = (ImageButton) dialog.findViewById(R.id.btn_close);
        closeDialogBtn.setOnClickListener(new PreviewCloseListener(this));
        ImageView fullsizeImage = (ImageView) dialog.findViewById(R.id.image_fullsize);
        ProgressBar spinner = (ProgressBar) dialog.findViewById(R.id.loading_spinner);
        // PreviewImageCallback receives the outcome and hides the spinner.
        com.koushikdutta.ion.Ion.with(fragment.context).load(imageUrl)
                .setTimeout(60000)
                .progressBar(spinner)
                .setLogging("DeepZoom", Log.VERBOSE)
                .intoImageView(fullsizeImage)
                .setCallback(new PreviewImageCallback(this, spinner, fullsizeImage));
    }
}
