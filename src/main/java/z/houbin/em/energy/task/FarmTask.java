/*
 * Runs a farm pass as a TimerTask. It only runs if MainHook is already initialized; it then
 * reloads Config2, checks KEY_DO and reinitializes classes before calling Farm.start for the
 * current user.
 */
package z.houbin.em.energy.task;

import java.util.TimerTask;

import z.houbin.em.energy.config.Config2;
import z.houbin.em.energy.farm.Farm;
import z.houbin.em.energy.hot.MainHook;
import z.houbin.em.energy.log.CrashUtil;
import z.houbin.em.energy.util.Lg;

public class FarmTask extends TimerTask {

    private static final String TAG = "FarmTask";

    @Override
    public void run() {
        Lg.log("FarmTask", "run");
        // Unlike WaterTask, which checks for a context, this task requires a prior successful
        // initialization before it reloads the config.
        if (!MainHook.isInit()) {
            return;
        }
        MainHook.setConfig2(Config2.get());
        if (!MainHook.getConfig2().get("KEY_DO",  false)) {
            Lg.error("FarmTask", "error error");
            CrashUtil.error("FarmTask", "error error");
            return;
        }

        CrashUtil.debug("FarmTask", MainHook.getConfig2().toString());
        MainHook.initClasses();
        if (!MainHook.isInit()) {
            CrashUtil.error("FarmTask", "init class error 1");
            return;
        }
        try {
            //获取当前用户
            String currentUser = MainHook.getConfig2().get("KEY_CURRENT_USER_ID", "");
            new Farm().start(currentUser);

        } catch (Exception e) {
            // Failures are only logged; unlike the energy and collect tasks, this does not call
            // gotoMain.
            CrashUtil.error(CrashUtil.EVENT_CHICK_ERROR_GLOBAL, e);
        }
    }
}
