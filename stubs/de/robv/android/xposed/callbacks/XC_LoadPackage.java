/*
 * Stand-in for the Xposed framework (a host program that no registry serves): what the loader tells a
 * module about the package being loaded.
 */
package de.robv.android.xposed.callbacks;

public abstract class XC_LoadPackage {

    public static class LoadPackageParam {
        public String packageName;
        public String processName;
        public ClassLoader classLoader;
    }
}
