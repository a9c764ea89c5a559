/*
 * Finds the running process whose pid matches this one and returns its name.
 */
package z.houbin.em.energy.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class Util {

    /**
     * The name of the current process, or "" when it cannot be found.
     */
    public static String getProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                // Matching by pid picks this process out of the list; with no match, or no list,
                // the method falls through to the empty string.
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return "";
    }
}
