/*
 * Application entry point: installs the crash handler, initializes crash reporting, then starts
 * SpriteService each time the process starts.
 */
package net.ralnovik.backbutton.app;

import android.app.Application;
import android.content.Intent;

import com.tencent.bugly.crashreport.CrashReport;

public class SpriteApp extends Application {
    /**
     * When true, uncaught exceptions end the process through System.exit(0) in CrashExitHandler.
     */
    static boolean crashReportEnabled = true;

    @Override
    public void onCreate() {
        super.onCreate();
        if (crashReportEnabled) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashExitHandler(this));
        }
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        startService(new Intent(this, SpriteService.class));
    }
}
