package ce.com.cenewbluesdk.uitl;

import android.util.Log;

/** The SDK's log: logcat, with the target log file named in the line for file logs. */
public class Lg {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** Logs at error level when important, else at debug level. */
    public static void e(String tag, String msg, boolean important) {
        if (important) {
            Log.e(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void e_file(String tag, String msg, String fileName, boolean important) {
        e(tag, "[" + fileName + "] " + msg, important);
    }
}
