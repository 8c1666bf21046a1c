package com.tencent.bugly.a;

import android.util.Log;

/**
 * Stand-in for the crash-report library's internal logger, which its published package does not
 * carry under this name: c writes the formatted message to the Android log.
 */
public class bl {
    public static void c(String format, Object... args) {
        Log.i("bugly", String.format(format, args));
    }
}
