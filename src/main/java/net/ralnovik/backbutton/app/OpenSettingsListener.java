/*
 * Opens the system accessibility settings screen; SpriteFragment uses it as the action of its
 * setup snackbar so the user can enable the service.
 */
package net.ralnovik.backbutton.app;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class OpenSettingsListener implements View.OnClickListener {
    final SpriteFragment fragment;

    OpenSettingsListener(SpriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }
}
