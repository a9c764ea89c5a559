/*
 * Stand-in for the Xposed framework (a host program that no registry serves): the interface of a
 * module's start, called when the loader sees a package being loaded.
 */
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

public interface IXposedHookLoadPackage {
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
