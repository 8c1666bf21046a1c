/*
 * Static helpers: dp-to-pixel rounding, a check that this package's accessibility service is
 * enabled, a blocking HTTP POST, a device brand check, and the ongoing notification that reflects
 * and toggles the floating button. That notification uses one fixed id, so posting it again
 * replaces it and cancelNotification removes it.
 */
package net.ralnovik.backbutton.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import net.ralnovik.backbutton.app.SpriteService;
import net.ralnovik.backbutton.modules.sprite.SpriteManager;
import net.ralnovik.backbutton.pro.R;

public class AppHelpers {

    private static final int NOTIFICATION_ID = 20160306;

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (context.getResources().getDisplayMetrics().density
                * dp + 0.5f);
    }


    public static boolean isAccessibilityServiceEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        for (AccessibilityServiceInfo enabledService : enabledServices) {
            // Service ids begin with the owning package name, so this prefix match finds any of
            // this app's services among all enabled ones.
            if (enabledService.getId().startsWith(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Blocks the calling thread, so it must run off the main thread. It returns the whole response
     * body, or null when the URL is malformed or any I/O fails, including when the server answers
     * with an error status.
     */
    public static String postRequest(String url, byte[] data) {
        try {
            URL urlObj = new URL(url);

            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            // Setting doOutput makes HttpURLConnection send a POST once the body is written.
            connection.setDoOutput(true);
            connection.setDoInput(true);


            InputStream is = null;
            OutputStream os = null;
            try {

                os = connection.getOutputStream();
                os.write(data);
                os.flush();

                is = connection.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] bytes = new byte[8192];
                int len;
                while ((len = is.read(bytes)) > 0) {
                    baos.write(bytes, 0, len);
                }
                baos.flush();
                return new String(baos.toByteArray());
            } finally {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isXiaomiDevice() {
        String brand = Build.BRAND.toLowerCase();
        if ("xiaomi".equals(brand)) {
            return true;
        }
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        return "xiaomi".equals(manufacturer);
    }

    public static void showNotification(Context context) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_arrow_back_white_24dp);
        // The text follows the button's current state: when it is shown, a minimum-priority note
        // offers hiding; when it is hidden, a maximum-priority note offers enabling.
        if (SpriteManager.getInstance(context).isShown()) {
            builder.setContentTitle(context.getString(R.string.back_is_shown));
            builder.setContentText(context.getString(R.string.click_to_hide));
            builder.setPriority(Notification.PRIORITY_MIN);
        } else {
            builder.setContentText(context.getString(R.string.click_to_enable));
            builder.setContentTitle(context.getString(R.string.back_is_not_shown));
            builder.setPriority(Notification.PRIORITY_MAX);
        }
        Intent intent = new Intent(context, SpriteService.class);
        intent.setAction("action_toggle_sprite");
        // Tapping sends action_toggle_sprite to SpriteService; FLAG_UPDATE_CURRENT reuses the
        // pending intent for request code 1000 instead of creating another.
        PendingIntent pIntent = PendingIntent.getService(context, 1000, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        builder.setAutoCancel(false);
        // Ongoing and not auto-cancelled, so the notification stays until cancelNotification
        // removes it.
        builder.setOngoing(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
