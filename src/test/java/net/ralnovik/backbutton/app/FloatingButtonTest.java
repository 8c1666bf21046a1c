/*
 * Runs the floating button end to end: connect mimics the user enabling the accessibility service,
 * which starts SpriteService, which adds a FloatingBackButton to the shadow window manager. Tests
 * then find the button and its LayoutParams in that window manager and feed it touch sequences
 * through gesture. They check the global actions recorded on the accessibility service's shadow,
 * the settings file, the notification and the alarms. Each test starts from a fresh SpriteManager
 * and an empty started-service queue, so connect reads the start intent of this test's service.
 */
package net.ralnovik.backbutton.app;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS;
import static net.ralnovik.backbutton.Devices.app;
import static net.ralnovik.backbutton.Devices.idle;
import static net.ralnovik.backbutton.Devices.setAccessibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import java.util.Arrays;
import java.util.List;

import net.ralnovik.backbutton.Devices;
import net.ralnovik.backbutton.modules.sprite.SpriteManager;
import net.ralnovik.backbutton.widget.FloatingBackButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingButtonTest {
    private ShadowApplication system;
    private SpriteAccessibilityService accessibility;
    private ServiceController<SpriteService> sprite;

    @Before
    public void newProcess() {
        Devices.newProcess();
        system = shadowOf(RuntimeEnvironment.getApplication());
        system.clearStartedServices();
    }

    /** The "settings" file as the main and settings screens write it. */
    private static SharedPreferences.Editor settings() {
        // Mode 0 is MODE_PRIVATE; callers commit, which writes at once, so the button sees new
        // values on its next gesture.
        return app().getSharedPreferences("settings", 0).edit();
    }

    private static List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static FloatingBackButton button() {
        // First FloatingBackButton among the overlay windows, or null once it is hidden, which
        // tests take as not shown.
        for (View view : overlays()) {
            if (view instanceof FloatingBackButton) {
                return (FloatingBackButton) view;
            }
        }
        return null;
    }

    private static WindowManager.LayoutParams place() {
        return (WindowManager.LayoutParams) button().getLayoutParams();
    }

    private static Notification notification() {
        // Looked up by the app's fixed notification id; null means nothing is posted under it.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(20160306);
    }

    /** The user turns the accessibility service on: the system connects it, it starts SpriteService. */
    private FloatingBackButton connect() {
        setAccessibility(true);
        accessibility = Robolectric.setupService(SpriteAccessibilityService.class);
        // Called by hand, as the system would on enabling; this call is what queues the
        // SpriteService start.
        accessibility.onServiceConnected();
        Intent start = system.getNextStartedService();
        assertEquals(SpriteService.class.getName(), start.getComponent().getClassName());
        sprite = Robolectric.buildService(SpriteService.class, start).create().startCommand(0, 1);
        return button();
    }

    private List<Integer> actions() {
        return shadowOf(accessibility).getGlobalActionsPerformed();
    }

    /** A finger goes down, moves through the given points, and lifts at the last, over millis. */
    private static void gesture(View view, long millis, float... points) {
        long down = SystemClock.uptimeMillis();
        // Points are x, y pairs, and last indexes the final pair's x. With three pairs over 100
        // ms, last is 4 and events fall at 0, 50 and 100 ms as DOWN, MOVE, UP. A single pair gives
        // last 0, so only DOWN is sent, and max only keeps the division off zero.
        int last = points.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + millis * i / Math.max(last, 1), action, points[i], points[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Lets posted work run, such as the click the view posts on release.
        idle(0);
    }

    @Test
    public void connectingShowsTheButtonAtTheRightEdgeMidHeight() {
        FloatingBackButton button = connect();
        assertNotNull(button);
        SpriteManager manager = SpriteManager.getInstance(app());
        assertEquals(manager.getScreenWidth(), place().x);
        int height = app().getResources().getDisplayMetrics().heightPixels;
        assertTrue(Math.abs(place().y - height / 2) <= 1);
    }

    @Test
    public void tapGoesBackOrOpensAccessibilitySettings() {
        FloatingBackButton button = connect();
        // The same point down and up 50 ms apart never passes touch slop, so it is a tap.
        gesture(button, 50, 10, 10, 10, 10);
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK), actions());

        setAccessibility(false);
        // With the service reported off, the tap performs no action; it opens accessibility
        // settings and shows the setup toast instead.
        gesture(button, 50, 10, 10, 10, 10);
        assertEquals(1, actions().size());
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", system.getNextStartedActivity().getAction());
        assertEquals(app().getString(net.ralnovik.backbutton.pro.R.string.setup_accessibility_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longClickRunsTheStoredAction() {
        FloatingBackButton button = connect();
        // With nothing stored, the long click still performs an action and returns true; stored 0
        // returns false and does nothing; 3 gives notifications.
        assertTrue(button.performLongClick());
        settings().putInt("default_long_click", 0).commit();
        assertFalse(button.performLongClick());
        settings().putInt("default_long_click", 3).commit();
        button.performLongClick();
        assertEquals(Arrays.asList(GLOBAL_ACTION_HOME, GLOBAL_ACTION_NOTIFICATIONS), actions());
    }

    @Test
    public void swipesRunTheirStoredActionsAndLeaveTheButtonInPlace() {
        FloatingBackButton button = connect();
        int x = place().x;
        int y = place().y;
        // From 200 to 150 to 100 in y over 100 ms: the middle move passes touch slop, so the
        // button drags, and the release is a fast, mostly vertical swipe up. Without the middle
        // point the release would be a click.
        gesture(button, 100, 20, 200, 20, 150, 22, 100);
        gesture(button, 100, 20, 100, 20, 150, 22, 200);
        settings().putInt("default_gesture_up", 3).commit();
        gesture(button, 100, 20, 200, 20, 150, 22, 100);
        // Defaults give Home for up and Recents for down; the stored 3 changes the third swipe to
        // notifications.
        assertEquals(Arrays.asList(GLOBAL_ACTION_HOME, GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_NOTIFICATIONS), actions());
        assertEquals(x, place().x);
        assertEquals(y, place().y);

        // 4 hides the button and posts the notification that can bring it back.
        settings().putInt("default_gesture_down", 4).commit();
        gesture(button, 100, 20, 100, 20, 150, 22, 200);
        assertNull(button());
        assertEquals(app().getString(net.ralnovik.backbutton.pro.R.string.back_is_not_shown), notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void dragSettlesAtTheNearerEdgeAndIsRemembered() {
        FloatingBackButton button = connect();
        int y = place().y;
        // One second is too slow for a swipe, so the button settles. Moving 200 px left of the
        // right edge puts its centre left of mid-screen on this display, and y moves by the total
        // 60.
        gesture(button, 1000, 300, 100, 200, 130, 100, 160);
        assertEquals(0, place().x);
        assertEquals(y + 60, place().y);
        assertTrue(actions().isEmpty());

        SpriteManager manager = SpriteManager.getInstance(app());
        // Rebuilding through hide and show checks the saved default_position, not just the live
        // window.
        manager.hide();
        manager.show();
        assertEquals(0, place().x);
        assertEquals(y + 60, place().y);

        // Dragging 300 px right from the left edge settles on the right; the place is saved as
        // negative y, and show restores both edge and height.
        gesture(button(), 1000, 0, 100, 250, 100, 300, 100);
        assertEquals(manager.getScreenWidth(), place().x);
        manager.hide();
        manager.show();
        assertEquals(manager.getScreenWidth(), place().x);
        assertEquals(y + 60, place().y);
    }

    @Test
    public void screenSizeChangeKeepsEdgeAndRelativeHeight() {
        connect();
        int y = place().y;
        int height = app().getResources().getDisplayMetrics().heightPixels;
        int oldWidth = place().x;
        RuntimeEnvironment.setQualifiers("+land");
        idle(500);
        int width = app().getResources().getDisplayMetrics().widthPixels;
        int newHeight = app().getResources().getDisplayMetrics().heightPixels;
        // Proves the qualifier change really resized the display; otherwise the asserts below
        // would pass without testing anything.
        assertTrue(width != oldWidth && height != newHeight);
        assertEquals(width, place().x);
        // Height is kept as a fraction: y 240 of 480 becomes 160 of 320.
        assertEquals((int) (y * 1.0f / height * newHeight), place().y);
    }

    @Test
    public void spriteServiceHonoursItsSettings() {
        settings().putBoolean("enabled", false).commit();
        ServiceController<SpriteService> off = Robolectric.buildService(SpriteService.class).create();
        // With enabled false, the service stops itself on create and schedules no alarm.
        assertTrue(shadowOf(off.get()).isStoppedBySelf());
        assertTrue(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());

        settings().putBoolean("enabled", true).putBoolean("notification_enable", false).commit();
        Robolectric.buildService(SpriteService.class).create();
        // Enabled: a repeating alarm every 300000 ms, five minutes, and the button shows;
        // notification_enable false posts no notification.
        assertEquals(300000, shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().interval);
        assertTrue(SpriteManager.getInstance(app()).isShown());
        assertNull(notification());
    }

    @Test
    public void notificationTapTogglesTheButton() {
        settings().putBoolean("notification_hide", true).commit();
        connect();
        assertNull(button());
        // The notification's tap intent is replayed as new start commands, each toggling the
        // button and retitling the notification.
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals("action_toggle_sprite", tap.getAction());
        sprite.withIntent(tap).startCommand(0, 2);
        assertNotNull(button());
        assertEquals(app().getString(net.ralnovik.backbutton.pro.R.string.back_is_shown), notification().extras.getString(Notification.EXTRA_TITLE));
        sprite.withIntent(tap).startCommand(0, 3);
        assertNull(button());
        assertEquals(app().getString(net.ralnovik.backbutton.pro.R.string.back_is_not_shown), notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void turningAccessibilityOffHidesTheButtonAndStopsTheService() {
        connect();
        setAccessibility(false);
        // Both the enabled list and the manager's enabled flag go off, as the system would do;
        // after the looper runs, the button is gone and SpriteService has stopped itself.
        shadowOf((AccessibilityManager) app().getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(false);
        idle(0);
        assertNull(button());
        assertTrue(shadowOf(sprite.get()).isStoppedBySelf());
    }
}
