/*
 * Dismisses the image preview dialog when its close button is clicked, reaching the dialog through
 * the show listener that created it.
 */
package com.ixvizo.newdesignassistant.products;

import android.view.View;

class PreviewCloseListener implements View.OnClickListener {
    final ImagePreviewShowListener previewListener;

    PreviewCloseListener(ImagePreviewShowListener previewListener) {
        this.previewListener = previewListener;
    }

    @Override
    public void onClick(View view) {
        previewListener.dialog.dismiss();
    }
}
