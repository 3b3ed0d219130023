/*
 * Text watcher for the widget title field that acts only after each edit is applied. It writes the
 * full text to the widget preferences and copies it to the preview name view.
 */
package com.ixvizo.newdesignassistant.app_widget;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Saves the title typed on the edit screen as the widget's title and shows it in the preview.
 */
class TitleTextWatcher implements TextWatcher {
	final WidgetEditPreference preference;

	TitleTextWatcher(WidgetEditPreference preference) {
		this.preference = preference;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		SharedPreferences.Editor editor = preference.prefs.edit();
		editor.putString("widget_title", s.toString());
		// commit writes synchronously, once for every change to the text.
		editor.commit();
		// The preview view may be null; the title is saved either way.
		if (preference.configNameView != null) {
			preference.configNameView.setText(s.toString());
		}
	}
}
