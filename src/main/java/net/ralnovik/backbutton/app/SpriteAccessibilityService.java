/*
 * Accessibility service that does no event handling; on connection it hands itself to
 * SpriteManager and, when the enabled check passes, starts SpriteService.
 */
package net.ralnovik.backbutton.app;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import net.ralnovik.backbutton.modules.sprite.SpriteManager;
import net.ralnovik.backbutton.util.AppHelpers;

public class SpriteAccessibilityService extends AccessibilityService {
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
        Log.i("sprite", "onInterrupt");
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        Log.d("sprite", "onServiceConnected() called with: ");
        // Registered before SpriteService is started, so the manager already holds this service
        // when SpriteService starts.
        SpriteManager.getInstance(getApplicationContext()).setAccessibilityService(this);
        if (AppHelpers.isAccessibilityServiceEnabled(getApplicationContext())) {
            startService(new Intent(this, SpriteService.class));
        }
    }
}
