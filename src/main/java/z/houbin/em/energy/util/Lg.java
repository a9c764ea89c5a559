package z.houbin.em.energy.util;

import android.util.Log;

import de.robv.android.xposed.XposedBridge;

public class Lg {

    private static final String TAG = "energy";

    /**
     * A debug build also collects in the sleep hours.
     */
    public static boolean debug = false;

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, Exception e) {
        Log.e(tag, Log.getStackTraceString(e));
    }

    /**
     * The module's log, in the Xposed loader.
     */
    public static void xLog(String msg) {
        XposedBridge.log(msg);
    }
}
