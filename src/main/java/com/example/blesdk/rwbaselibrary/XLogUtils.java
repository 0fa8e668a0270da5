package com.example.blesdk.rwbaselibrary;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log: app and device lines go to android.util.Log under their tag. Works before
 * initLog and never throws.
 */
public class XLogUtils {
    private static final String APP = "RwApp";
    private static final String DEVICE = "RwDevice";

    public static void initLog(Context context) {
        Log.i(APP, "log started for " + (context == null ? "?" : context.getPackageName()));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void saveAPPLog(String msg) {
        Log.i(APP, String.valueOf(msg));
    }

    public static void saveAPPLog(String tag, String msg) {
        Log.i(APP, tag + " " + msg);
    }

    public static void saveDeviceLog(String tag, Object... parts) {
        StringBuilder sb = new StringBuilder(String.valueOf(tag));
        if (parts != null) for (Object p : parts) sb.append(' ').append(p);
        Log.i(DEVICE, sb.toString());
    }
}
