/*
 * Manages the floating back button overlay as a process-wide singleton. show adds the view to the
 * window manager and starts a checker that reacts to screen size changes; hide removes both. Taps
 * and long presses become global actions through an accessibility service registered with
 * setAccessibilityService; until it is set, those actions do nothing. The synchronized shown flag
 * makes repeated show or hide calls harmless, and SpriteOrientationChecker updates the cached
 * screen size.
 */
package net.ralnovik.backbutton.modules.sprite;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.analytics.agent.AnalyticsAgent;

import net.ralnovik.backbutton.pro.R;
import net.ralnovik.backbutton.util.AppHelpers;
import net.ralnovik.backbutton.widget.FloatingBackButton;

public class SpriteManager implements
        View.OnClickListener, View.OnLongClickListener {


    FloatingBackButton spriteView;
    WindowManager windowManager;
    /**
     * The screen size is read once in the constructor; after that, the orientation checker keeps
     * it current.
     */
    int screenWidth;
    int screenHeight;

    /**
     * The Handler binds to the thread that first calls getInstance, so that thread needs a Looper,
     * and the checker runs there.
     */
    Handler handler;
    boolean shown;

    private Context context;
    private AccessibilityService service;

    private SpriteManager(Context context) {
        spriteView = new FloatingBackButton(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        handler = new Handler();
    }

    private static SpriteManager instance;
    /**
     * Reposts itself every 500 ms while the button is shown; hide removes it from the handler.
     */
    private Runnable screenChecker = new SpriteOrientationChecker(this);

    public synchronized void show() {

        if (!shown) {


            handler.postDelayed(screenChecker, 500);

            shown = true;

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

            // A negative stored position means the right edge; its magnitude is the y offset
            int defaultPosition = preferences.getInt("default_position", -screenHeight / 2);
            // With nothing stored on a 1920-pixel-high screen the value is -960, so x is the
            // screen width (right edge) and y is 960. A stored value of 300 gives x 0 and y 300.
            params.x = defaultPosition < 0 ? screenWidth : 0;
            params.y = Math.abs(defaultPosition);

            params.flags = windowFlags();
            params.type = windowType();
            // Top-left gravity makes x and y offsets from the screen's top-left corner, which both
            // the position logic above and the checker assume.
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.format = PixelFormat.RGBA_8888;
            windowManager.addView(spriteView, params);
            spriteView.setOnClickListener(this);
            spriteView.setOnLongClickListener(this);
        }
    }

    public synchronized void hide() {
        if (shown) {
            handler.removeCallbacks(screenChecker);

            shown = false;
            windowManager.removeView(spriteView);
        }
    }

    private static int windowFlags() {
        // Not focusable, so key and text input go to the app underneath; not touch-modal, so
        // touches outside the button pass through to that app.
        return WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The first caller's
     * context is kept, and contexts passed later are ignored.
     */
    public synchronized static SpriteManager getInstance(Context context) {
        if (instance == null) {
            instance = new SpriteManager(context);
        }
        return instance;
    }

    @Override
    public void onClick(View view) {
        Log.i("sprite", "onClick: onSprite Click");
        // If the service is off, the user is sent to the accessibility settings and this click
        // performs no back action.
        if (checkAccessibility()) {
            performBack();
            AnalyticsAgent.onEvent(context, "click_back");
        }
    }

    private boolean checkAccessibility() {
        if (!AppHelpers.isAccessibilityServiceEnabled(context)) {
            Intent accessibilityIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            accessibilityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(accessibilityIntent);
            Toast.makeText(context, R.string.setup_accessibility_message, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private static int windowType() {
        // Uses TYPE_TOAST on Android M and later, or from KitKat on devices that pass the
        // AppHelpers brand check; every other case uses TYPE_PHONE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || (AppHelpers.isXiaomiDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_PHONE;
    }

    public void performBack() {
        if (service != null) {
            service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
        }
    }

    public void showRecents() {
        if (service != null) {
            service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
        }
    }

    public void goHome() {
        if (service != null) {
            service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
        }
    }

    public void openNotifications() {
        if (service != null) {
            service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
        }
    }

    public void setAccessibilityService(AccessibilityService service) {
        this.service = service;
    }

    /**
     * Action codes: 0 returns false without any accessibility prompt; 1 goes home, 2 opens
     * recents, 3 opens the notification shade, and 4 hides the button and posts the status
     * notification. Any other non-zero code passes the accessibility check and returns true
     * without doing anything.
     */
    public boolean performAction(int action) {
        if (action == 0) {
            return false;
        }
        if (!checkAccessibility()) {
            return false;
        }
        switch (action) {
            case 1:
                goHome();
                break;
            case 2:
                showRecents();
                break;
            case 3:
                openNotifications();
                break;
            case 4: {
                // Hiding comes first so that showNotification sees the button as hidden and posts
                // the not-shown version.
                hide();
                AppHelpers.showNotification(context);
                break;
            }
        }
        return true;
    }

    public boolean isShown() {
        return shown;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public boolean onLongClick(View view) {
        AnalyticsAgent.onEvent(context, "long_click_back");
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // With no stored choice, a long press uses code 1, which goes home.
        int defaultAction = preferences.getInt("default_long_click", 1);
        if (defaultAction != 0) {
            return performAction(defaultAction);
        }
        return false;
    }
}
