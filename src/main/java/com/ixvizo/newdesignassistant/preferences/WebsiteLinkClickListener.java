package com.ixvizo.newdesignassistant.preferences;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the website through the fragment's host, using an ACTION_VIEW intent.
 */
class WebsiteLinkClickListener implements View.OnClickListener {

  final AboutFragment aboutFragment;

  WebsiteLinkClickListener(final AboutFragment aboutFragment) {
    this.aboutFragment = aboutFragment;
  }

  @Override
  public void onClick(final View v) {
    final Uri uri = (Uri.parse("https://company.example"));
    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    aboutFragment.startActivity(intent);
  }

}
