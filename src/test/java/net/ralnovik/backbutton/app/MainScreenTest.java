/*
 * Drives the main screen, SpriteActivity, with native graphics so views really measure and draw.
 * It covers the toolbar title, the drawer, the three action rows with their popup menus, the
 * snackbar prompt shown while the accessibility service is off, and the screens its menus start.
 * Started activities are read back from the ShadowApplication in start order, so each test asserts
 * one right after the action that starts it. chooseInDrawer is package visible because
 * FeedbackScreenTest uses it to reach the feedback form.
 */
package net.ralnovik.backbutton.app;

import static net.ralnovik.backbutton.Devices.app;
import static net.ralnovik.backbutton.Devices.idle;
import static net.ralnovik.backbutton.Devices.setAccessibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;


import net.ralnovik.backbutton.Devices;
import net.ralnovik.backbutton.modules.about.AboutActivity;
import net.ralnovik.backbutton.modules.feedback.FeedbackActivity;
import net.ralnovik.backbutton.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    private ShadowApplication system;

    @Before
    public void newProcess() {
        Devices.newProcess();
        system = shadowOf(RuntimeEnvironment.getApplication());
    }

    /** The drawer only moves while its window draws. */
    private static void draw(SpriteActivity activity) {
        View root = activity.getWindow().getDecorView();
        // Idles a second and draws the whole window, twice, so the drawer animation runs to its
        // end before isDrawerOpen is read.
        for (int i = 0; i < 2; i++) {
            idle(1000);
            // A bitmap the size of the decor view; native graphics gives the view a real size,
            // which matters since createBitmap throws on a zero width or height.
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private static boolean drawerOpen(SpriteActivity activity) {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(activity.findViewById(R.id.design_navigation_view));
    }

    static void chooseInDrawer(SpriteActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.design_navigation_view)).getMenu().performIdentifierAction(id, 0);
    }

    private static SpriteActivity launch() {
        SpriteActivity activity = Robolectric.buildActivity(SpriteActivity.class).setup().get();
        idle(0);
        return activity;
    }

    @Test
    public void startInstallsCrashExitAndStartsSpriteService() {
        // No activity is built yet, so this start was queued by the application's own start-up.
        assertEquals(SpriteService.class.getName(), system.getNextStartedService().getComponent().getClassName());
        final int[] status = {-1};
        // Allows every permission but exit, where it records the status and throws so the test JVM
        // keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            // Calls the default handler in place directly; finally removes the manager so later
            // code may exit normally.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        // The status began at -1, so 0 proves exit(0) was requested.
        assertEquals(0, status[0]);
    }

    @Test
    public void mainScreenHasTitleDrawerAndStoredActions() {
        SpriteActivity activity = launch();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name_pro), toolbar.getTitle().toString());
        // Nothing is stored yet, so these are the default labels.
        assertEquals("Home", ((TextView) activity.findViewById(R.id.long_click_sub_view)).getText().toString());
        assertEquals("Home", ((TextView) activity.findViewById(R.id.gesture_up_sub_view)).getText().toString());
        assertEquals("Recent apps", ((TextView) activity.findViewById(R.id.gesture_down_sub_view)).getText().toString());

        // Toolbar home toggles the drawer: pressed once it opens, pressed again it closes.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        draw(activity);
        assertTrue(drawerOpen(activity));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        draw(activity);
        assertFalse(drawerOpen(activity));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        draw(activity);
        // Back with the drawer open only closes it; the next back finishes the screen.
        activity.onBackPressed();
        draw(activity);
        assertFalse(drawerOpen(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerAndOptionsMenuItemsStartTheirScreens() {
        SpriteActivity activity = launch();
        chooseInDrawer(activity, R.id.action_share);
        Intent chooser = system.getNextStartedActivity();
        // Share wraps a text/plain send intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        chooseInDrawer(activity, R.id.action_rate);
        // Rate opens the store page for the pro package and toasts the rate hint.
        assertEquals("market://details?id=net.ralnovik.backbutton.pro", system.getNextStartedActivity().getDataString());
        assertEquals(activity.getString(R.string.rate_us_desc), ShadowToast.getTextOfLatestToast());

        chooseInDrawer(activity, R.id.action_settings);
        assertEquals("net.ralnovik.backbutton.modules.settings.SettingsActivity", system.getNextStartedActivity().getComponent().getClassName());
        chooseInDrawer(activity, R.id.action_about);
        assertEquals(AboutActivity.class.getName(), system.getNextStartedActivity().getComponent().getClassName());

        chooseInDrawer(activity, R.id.action_feedback);
        // With activity checks off, any intent counts as handled, so feedback starts the e-mail
        // intent itself.
        assertEquals("message/rfc822", system.getNextStartedActivity().getType());
        // With no e-mail app, both feedback items fall back to the in-app form.
        system.checkActivities(true);
        chooseInDrawer(activity, R.id.action_feedback);
        assertEquals(FeedbackActivity.class.getName(), system.getNextStartedActivity().getComponent().getClassName());

        // The fragment's own menu shows in the toolbar and acts.
        android.view.Menu toolbarMenu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(toolbarMenu.findItem(R.id.action_share));
        toolbarMenu.performIdentifierAction(R.id.action_feedback, 0);
        assertEquals(FeedbackActivity.class.getName(), system.getNextStartedActivity().getComponent().getClassName());
        // Checks go off again so the share chooser starts as it did from the drawer.
        system.checkActivities(false);
        toolbarMenu.performIdentifierAction(R.id.action_share, 0);
        assertEquals(Intent.ACTION_CHOOSER, system.getNextStartedActivity().getAction());
    }

    @Test
    public void choosingAnActionSavesItAndRelabelsTheRow() {
        SpriteActivity activity = launch();
        // The arrays are paired by index: row, label, key, menu item, stored number and label
        // text. Each round opens a row's popup, picks its item and checks both the saved int and
        // the new label.
        String[] keys = {"default_long_click", "default_gesture_up", "default_gesture_down"};
        int[] rows = {R.id.long_click_root, R.id.gesture_up_root, R.id.gesture_down_root};
        int[] labels = {R.id.long_click_sub_view, R.id.gesture_up_sub_view, R.id.gesture_down_sub_view};
        int[] items = {R.id.item_none, R.id.item_show_notification, R.id.item_hide_back_button};
        int[] stored = {0, 3, 4};
        String[] texts = {"None", "Pull down notifications", "Hide back button"};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(rows[i]).performClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            assertTrue(shadowOf(popup).isShowing());
            popup.getMenu().performIdentifierAction(items[i], 0);
            // -1 as the default makes a missing save fail.
            assertEquals(stored[i], app().getSharedPreferences("settings", 0).getInt(keys[i], -1));
            assertEquals(texts[i], ((TextView) activity.findViewById(labels[i])).getText().toString());
        }
        // A new screen reads the stored choices back.
        assertEquals("Hide back button", ((TextView) launch().findViewById(R.id.gesture_down_sub_view)).getText().toString());
    }

    private static View snackbarAction(SpriteActivity activity) {
        // The support library's snackbar action view; null while no snackbar is shown.
        return activity.findViewById(android.support.design.R.id.snackbar_action);
    }

    @Test
    public void serviceOffPromptsForSetupAndHidesRate() {
        ActivityController<SpriteActivity> controller = Robolectric.buildActivity(SpriteActivity.class).setup();
        SpriteActivity activity = controller.get();
        // Rate stays hidden while the service is off; the prompt shows only after a delay, hence
        // the one-second idle.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_rate).getVisibility());
        idle(1000);
        View action = snackbarAction(activity);
        assertNotNull(action);
        action.performClick();
        // The snackbar action opens accessibility settings.
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", system.getNextStartedActivity().getAction());

        // Turned on while away: on return the prompt goes and the rate button shows and works.
        controller.pause().stop();
        setAccessibility(true);
        // Restart and resume redo the checks made on return, which pick up the new accessibility
        // state.
        controller.restart().resume();
        idle(1000);
        View rate = activity.findViewById(R.id.btn_rate);
        assertEquals(View.VISIBLE, rate.getVisibility());
        rate.performClick();
        assertEquals("market://details?id=net.ralnovik.backbutton.pro", system.getNextStartedActivity().getDataString());
        assertEquals(activity.getString(R.string.rate_us_desc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingBeforeThePromptIsDueDoesNotCrash() {
        // The screen is gone before the delayed prompt is due; idling past the delay must not
        // throw.
        Robolectric.buildActivity(SpriteActivity.class).setup().pause().stop().destroy();
        idle(1000);
    }

    @Test
    public void serviceOnShowsNoPromptAndRate() {
        setAccessibility(true);
        SpriteActivity activity = launch();
        // Two seconds is past the prompt delay, so the missing prompt is not just a matter of
        // timing.
        idle(2000);
        assertEquals(null, snackbarAction(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_rate).getVisibility());
    }

    @Test
    public void aboutScreenShowsUnderToolbarAndHomeCloses() {
        chooseInDrawer(launch(), R.id.action_about);
        // Built from the intent the drawer started; its toolbar shows the About title and home
        // closes it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, system.getNextStartedActivity()).setup().get();
        assertEquals(about.getString(R.string.about), ((Toolbar) about.findViewById(R.id.toolbar)).getTitle().toString());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
