/*
 * Drives the settings screen under Robolectric and checks two things: each switch starts from the
 * stored preferences, and flipping a switch starts or stops SpriteService, posts or cancels
 * notification 20160306, or shows or hides the SpriteManager button. Before each test,
 * openFromDrawer stores notification_hide as true and opens SettingsActivity through the main
 * screen's drawer. The tests then read service starts and stops from the ShadowApplication and
 * notifications from the shadow NotificationManager.
 */
package net.ralnovik.backbutton.app;

import static net.ralnovik.backbutton.Devices.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.CompoundButton;

import net.ralnovik.backbutton.Devices;
import net.ralnovik.backbutton.modules.settings.SettingsActivity;
import net.ralnovik.backbutton.modules.sprite.SpriteManager;
import net.ralnovik.backbutton.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private ShadowApplication system;
    private SettingsActivity screen;

    @Before
    public void openFromDrawer() {
        Devices.newProcess();
        system = shadowOf(RuntimeEnvironment.getApplication());
        // This is written before any activity is built, so the screens read it at creation;
        // showsTheStoredValues relies on it to find the hide switch checked.
        app().getSharedPreferences("settings", 0).edit().putBoolean("notification_hide", true).commit();
        SpriteActivity main = Robolectric.buildActivity(SpriteActivity.class).setup().get();
        MainScreenTest.chooseInDrawer(main, R.id.action_settings);
        // The intent that the drawer choice recorded is used to build the settings screen, so the
        // screen receives exactly what the drawer sent.
        screen = Robolectric.buildActivity(SettingsActivity.class, system.getNextStartedActivity()).setup().get();
        // Drops the service starts recorded during setup, so getNextStartedService in a test
        // returns only starts caused by that test.
        system.clearStartedServices();
    }

    private CompoundButton toggle(int id) {
        return (CompoundButton) screen.findViewById(id);
    }

    private static boolean notified() {
        // True only while the shadow NotificationManager still holds a notification with id
        // 20160306, the id these tests check for the service's notification.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(20160306) != null;
    }

    @Test
    public void showsTheStoredValues() {
        assertTrue(toggle(R.id.switch_enabled).isChecked());
        assertTrue(toggle(R.id.switch_notification_enable).isChecked());
        assertTrue(toggle(R.id.switch_notification_hide).isChecked());
    }

    @Test
    public void enabledStopsAndStartsTheService() {
        // With hide set to false, the service created next shows the button, so isShown starts out
        // true here. In the other tests hide stays true and the button stays hidden.
        app().getSharedPreferences("settings", 0).edit().putBoolean("notification_hide", false).commit();
        ServiceController<SpriteService> service = Robolectric.buildService(SpriteService.class).create();
        assertTrue(SpriteManager.getInstance(app()).isShown());
        toggle(R.id.switch_enabled).setChecked(false);
        assertEquals(SpriteService.class.getName(), system.getNextStoppedService().getComponent().getClassName());
        // The shadow only records the stop request, so the test destroys the service itself before
        // checking that the button is gone.
        service.destroy();
        assertFalse(SpriteManager.getInstance(app()).isShown());
        // A default of true makes this fail unless unchecking actually wrote enabled as false.
        assertFalse(app().getSharedPreferences("settings", 0).getBoolean("enabled", true));
        toggle(R.id.switch_enabled).setChecked(true);
        assertEquals(SpriteService.class.getName(), system.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void notificationOffCancelsItAndShowsTheButton() {
        // Hide is still true from setup, so creating the service posts the notification and keeps
        // the button hidden.
        Robolectric.buildService(SpriteService.class).create();
        assertTrue(notified());
        assertFalse(SpriteManager.getInstance(app()).isShown());
        toggle(R.id.switch_notification_enable).setChecked(false);
        assertFalse(notified());
        assertTrue(SpriteManager.getInstance(app()).isShown());
        toggle(R.id.switch_notification_enable).setChecked(true);
        assertTrue(notified());
    }

    @Test
    public void hideIsSavedForTheNextStart() {
        toggle(R.id.switch_notification_hide).setChecked(false);
        Robolectric.buildService(SpriteService.class).create();
        assertTrue(SpriteManager.getInstance(app()).isShown());
        // The button is hidden by hand so that the false result below comes from the second start
        // reading the saved hide value, not from the first start.
        SpriteManager.getInstance(app()).hide();
        toggle(R.id.switch_notification_hide).setChecked(true);
        Robolectric.buildService(SpriteService.class).create();
        assertFalse(SpriteManager.getInstance(app()).isShown());
        assertTrue(notified());
    }
}
