/*
 * Runs one energy pass as a Runnable. It stores the version and a freshly loaded Config2 in
 * MainHook and stops unless KEY_DO is true. It then calls MainHook.initClasses and stops if
 * MainHook is still not initialized. Next it creates an Ant, sets the current user, and branches
 * on KEY_SWITCH_ENERGY. When that is off, it clears MainHook's tasks and deletes the "task"
 * folder; when on, it calls autoCollectUserList unless DateUtil.isNight() holds without Lg.debug.
 * Exceptions from this last stage are logged under EVENT_ENERGY_ERROR_GLOBAL and followed by
 * MainHook.gotoMain("1").
 */
package z.houbin.em.energy.task;

import android.util.Log;

import java.io.File;

import z.houbin.em.energy.ant.Ant;
import z.houbin.em.energy.config.Config2;
import z.houbin.em.energy.hot.MainHook;
import z.houbin.em.energy.log.CrashUtil;
import z.houbin.em.energy.util.DateUtil;
import z.houbin.em.energy.util.FileUtil;
import z.houbin.em.energy.util.Lg;
import z.houbin.em.energy.util.Util;

public class BackgroundTask implements Runnable {

    private static final String TAG = "MainTask";

    @Override
    public void run() {

        MainHook.setVersion("1.1.5");

        Config2 config2 = Config2.get();
        MainHook.setConfig2(config2);

        // Because the default is false, a config without KEY_DO stops the run here.
        if (!config2.get("KEY_DO",  false)) {
            CrashUtil.error("error", "205");
            Lg.error(TAG, "error error");
            CrashUtil.error(TAG, "error error");
            return;
        }
        CrashUtil.debug(TAG, MainHook.getVersion());
        Lg.log(TAG, MainHook.getVersion());
        if (!MainHook.getConfig2().get("KEY_DO", false)) {
            CrashUtil.debug(TAG, "!");
            return;
        }

        CrashUtil.debug(TAG, MainHook.getConfig2().toString());
        // initClasses has to run before the isInit check; a failed initialization ends the run
        // without touching Ant.
        MainHook.initClasses();
        if (!MainHook.isInit()) {
            CrashUtil.error(TAG, "init class error 1");
            return;
        }
        Lg.xLog("森林庄园: " + Util.getProcess(MainHook.getContext()));
        try {

            Ant ant = new Ant();
            ant.setCurrentUser();

            // The default is true, so a missing KEY_SWITCH_ENERGY counts as collection enabled.
            if (!MainHook.getConfig2().get("KEY_SWITCH_ENERGY", true)) {
                Lg.xLog("收取能量任务关闭!!!");
                CrashUtil.debug(TAG, "收取能量任务关闭!!!!");
                Lg.log("energy off");
                MainHook.clearTasks();
                FileUtil.delete(new File(FileUtil.getEnergyDir(), "task"));

            } else {
                Lg.log("energy on ");
                //休眠时间不自动收取
                if (!DateUtil.isNight() || Lg.debug) {
                    ant.autoCollectUserList();
                }
            }

        } catch (Exception e) {
            Lg.log("BackgroundTask Exception " + Log.getStackTraceString(e));
            CrashUtil.error(CrashUtil.EVENT_ENERGY_ERROR_GLOBAL, e);
            MainHook.gotoMain("1");
        }
    }
}
