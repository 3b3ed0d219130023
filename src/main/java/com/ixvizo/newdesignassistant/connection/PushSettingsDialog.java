/*
 * Headless fragment used as a one-shot trigger: when it is created it runs the push sound click
 * handler on the host activity and then removes itself.
 */
package com.ixvizo.newdesignassistant.connection;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Added by the push settings button: opens the PushSoundSettings screen (result 123 goes to the
 * activity) and removes itself, so the next tap opens it again.
 */
public class PushSettingsDialog extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a ConnectionConfigActivity, or this cast throws ClassCastException.
        new PushSoundClickListener((ConnectionConfigActivity) getActivity()).onClick(null);
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
