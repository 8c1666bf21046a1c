/*
 * Static helpers the Robolectric tests share to set what the app reads from the device: the
 * application context, the accessibility manager's enabled list, the main looper clock and
 * SpriteManager's singleton. Tests call newProcess in @Before so that a SpriteManager from an
 * earlier test does not leak in.
 */
package net.ralnovik.backbutton;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;

import java.time.Duration;
import java.util.Collections;

import net.ralnovik.backbutton.app.SpriteAccessibilityService;
import net.ralnovik.backbutton.modules.sprite.SpriteManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the device would do for the tests: the user's accessibility switch, a fresh process. */
public final class Devices {
    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The system's list of enabled accessibility services, with or without this app's own. */
    public static void setAccessibility(boolean on) {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setComponentName(new ComponentName(app(), SpriteAccessibilityService.class));
        AccessibilityManager manager = (AccessibilityManager) app().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Only the enabled list changes; the manager's own enabled flag is left as it was, so
        // callers set it separately where needed.
        shadowOf(manager).setEnabledAccessibilityServiceList(on ? Collections.singletonList(info) : Collections.<AccessibilityServiceInfo>emptyList());
    }

    public static void idle(long millis) {
        // Runs main looper tasks due within millis of paused clock time; 0 runs just those already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A new process starts with no SpriteManager; the test JVM keeps statics between tests. */
    public static void newProcess() {
        // Relies on SpriteManager keeping the singleton in a static field named instance; a rename
        // fails only at run time.
        ReflectionHelpers.setStaticField(SpriteManager.class, "instance", null);
    }
}
