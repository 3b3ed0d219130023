package com.ixvizo.newdesignassistant.preferences;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the Twitter page through the fragment's host, using an ACTION_VIEW intent.
 */
class TwitterLinkClickListener implements View.OnClickListener {

  final AboutFragment aboutFragment;

  TwitterLinkClickListener(final AboutFragment aboutFragment) {
    this.aboutFragment = aboutFragment;
  }

  @Override
  public void onClick(final View v) {
    final Uri uri = (Uri.parse("https://twitter.com/ExampleCompany"));
    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    aboutFragment.startActivity(intent);
  }

}
