/*
 * Waters users on a daily schedule as a TimerTask. It stops early if there is no context, if
 * KEY_DO is false, if class initialization fails, or if the water plan switch is off. Otherwise it
 * loads the user list and today's plan time. For each user not yet watered today, once the plan
 * time has passed, it calls transferEnergy KEY_WATER_COUNT times. It then stamps the current time
 * and saves the user back through WaterListUtil.
 */
package z.houbin.em.energy.task;

import java.util.List;
import java.util.TimerTask;

import z.houbin.em.energy.ant.Ant;
import z.houbin.em.energy.config.Config2;
import z.houbin.em.energy.data.table.WaterUser;
import z.houbin.em.energy.hot.MainHook;
import z.houbin.em.energy.log.CrashUtil;
import z.houbin.em.energy.util.DateUtil;
import z.houbin.em.energy.util.Lg;
import z.houbin.em.energy.util.WaterListUtil;

public class WaterTask extends TimerTask {

    private static final String TAG = "WaterTask";

    @Override
    public void run() {
        if (MainHook.getContext() == null) {
            return;
        }
        MainHook.setConfig2(Config2.get());
        if (!MainHook.getConfig2().get("KEY_DO",  false)) {
            Lg.error("WaterTask", "error error");
            CrashUtil.error("WaterTask", "error error");
            return;
        }

        CrashUtil.debug("WaterTask", MainHook.getConfig2().toString());
        MainHook.initClasses();

        if (!MainHook.isInit()) {
            CrashUtil.error("WaterTask", "init class error 1");
            return;
        }
        if (!WaterListUtil.getPlanWaterSwitch(MainHook.getContext())) {
            Lg.log("water plan off");
            return;
        }
        try {
            List<WaterUser> userList = WaterListUtil.getWaterUserList(MainHook.getContext());
            //今天的浇水时间
            long planTime = WaterListUtil.getPlanWaterTime(MainHook.getContext());

            Ant ant = new Ant();
            for(WaterUser user : userList) {

                //已经浇过水
                if (user.getTime() != 0) {
                    if (DateUtil.isSameDay(user.getTime(), System.currentTimeMillis())){
                        continue;
                    }
                }

                //还未到浇水时间
                if (System.currentTimeMillis() <= planTime) {
                    Lg.log("浇水时间未到");
                    continue;
                }
                CrashUtil.info("WaterTask", "water user " + user.getUserId());

                try {
                    // The count is re-read for each user and defaults to 3, giving the calls "1",
                    // "2" and "3".
                    int count = Config2.get().get("KEY_WATER_COUNT", 3);
                    for (int i = 0; i < count; i++) {
                        ant.transferEnergy(user.getUserId(), String.valueOf(i + 1));
                        if (user.getUserName() == null) {
                            Lg.xLog("定时浇水:" + user.getUserId());
                        } else {
                            Lg.xLog("定时浇水:" + user.getUserName());
                        }
                    }
                } catch (Exception e) {
                    Lg.log("Water Task Fail:" + user.getUserId());
                    CrashUtil.error("WaterTask", "water user " + user.getUserId());
                    continue;
                }
                // Saving the stamp is what makes the same-day check skip this user on later runs
                // today.
                user.setTime(System.currentTimeMillis());
                WaterListUtil.addIntoWaterUserList(MainHook.getContext(), user);
            }
        } catch (Exception e) {
            CrashUtil.error(CrashUtil.EVENT_WATER_TASK, e);
        }
    }
}
