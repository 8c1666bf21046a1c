/*
 * Background service that keeps the sprite on screen. On creation it reads the "settings"
 * preferences and stops at once if "enabled" is false; otherwise it registers the accessibility
 * listener, schedules a repeating alarm, and shows the sprite and notification as the flags say.
 * Toggle intents flip the sprite's visibility, and destruction hides it and unregisters the
 * listener.
 */
package net.ralnovik.backbutton.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import com.analytics.agent.AnalyticsAgent;

import net.ralnovik.backbutton.modules.sprite.SpriteManager;
import net.ralnovik.backbutton.util.AppHelpers;

public class SpriteService extends Service {
    /**
     * One listener instance, so onDestroy can remove the same object that onCreate added.
     */
    AccessibilityManager.AccessibilityStateChangeListener accessibilityListener = new AccessibilityStateListener(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences sp = getSharedPreferences("settings", MODE_PRIVATE);
        // A missing key counts as enabled.
        boolean enabled = sp.getBoolean("enabled", true);
        Log.d("sprite", "onCreate: " + enabled);
        if (!enabled) {
            stopSelf();
            return;
        }
        ((AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE)).addAccessibilityStateChangeListener(this.accessibilityListener);
        // Restarts this service every five minutes
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 300000, 300000, PendingIntent.getService(this, 20151010, new Intent(this, SpriteService.class), PendingIntent.FLAG_UPDATE_CURRENT));
        // With notifications off, the sprite is shown and no notification is posted; with them on,
        // the sprite shows unless notification_hide is true, and the notification is posted either
        // way.
        boolean notificationEnable = sp.getBoolean("notification_enable", true);
        if (!notificationEnable) {
            SpriteManager.getInstance(this).show();
            return;
        }
        if (!sp.getBoolean("notification_hide", false)) {
            SpriteManager.getInstance(this).show();
        }
        AppHelpers.showNotification(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SpriteManager.getInstance(getApplicationContext()).hide();
        ((AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE)).removeAccessibilityStateChangeListener(this.accessibilityListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the toggle action acts here; plain starts, including the alarm's, change nothing.
        if (intent != null && "action_toggle_sprite".equals(intent.getAction())) {
            if (SpriteManager.getInstance(getApplicationContext()).isShown()) {
                SpriteManager.getInstance(getApplicationContext()).hide();
                AnalyticsAgent.onEvent(getApplicationContext(), "noti_disable_sprite");
            } else {
                SpriteManager.getInstance(getApplicationContext()).show();
                AnalyticsAgent.onEvent(getApplicationContext(), "noti_enable_sprite");
            }
            AppHelpers.showNotification(getApplicationContext());
        }
        // The system recreates a sticky service after killing it, with a null intent.
        return START_STICKY;
    }
}
