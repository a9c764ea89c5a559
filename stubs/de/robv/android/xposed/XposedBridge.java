/*
 * Stand-in for the Xposed framework (a host program that no registry serves): the module log, which
 * goes to standard output here.
 */
package de.robv.android.xposed;

public final class XposedBridge {

    private XposedBridge() {
    }

    public static void log(String text) {
        System.out.println("Xposed: " + text);
    }
}
