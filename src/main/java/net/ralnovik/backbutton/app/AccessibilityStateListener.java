/*
 * Stops the sprite service once this app's accessibility service is no longer enabled;
 * SpriteService registers it on creation and removes it on destroy.
 */
package net.ralnovik.backbutton.app;

import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import net.ralnovik.backbutton.modules.sprite.SpriteManager;
import net.ralnovik.backbutton.util.AppHelpers;

class AccessibilityStateListener implements AccessibilityManager.AccessibilityStateChangeListener {
    final SpriteService service;

    AccessibilityStateListener(SpriteService service) {
        this.service = service;
    }

    @Override
    public void onAccessibilityStateChanged(boolean enabled) {
        Log.d("sprite", "onAccessibilityStateChanged() called with: enabled = [" + enabled + "]");
        // The enabled argument is only logged; the decision rests on this app's own service state.
        if (!AppHelpers.isAccessibilityServiceEnabled(this.service.getApplicationContext())) {
            SpriteManager.getInstance(this.service.getApplicationContext()).hide();
            this.service.stopSelf();
        }
    }
}
