/*
 * Opens a fixed external social profile page when the linked view is clicked, by starting an
 * ACTION_VIEW intent for that address through the owning about fragment, which passes it to a
 * matching app.
 */
package com.ixvizo.newdesignassistant.preferences;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class GooglePlusLinkClickListener implements View.OnClickListener {

  final AboutFragment aboutFragment;

  GooglePlusLinkClickListener(final AboutFragment aboutFragment) {
    this.aboutFragment = aboutFragment;
  }

  @Override
  public void onClick(final View v) {
    final Uri uri = (Uri.parse("https://plus.google.com/+ExampleCompany"));
    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    aboutFragment.startActivity(intent);
  }

}
