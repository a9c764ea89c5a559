package z.houbin.em.energy.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import z.houbin.em.energy.config.Config2;
import z.houbin.em.energy.data.Lite;
import z.houbin.em.energy.data.table.AliUser;
import z.houbin.em.energy.data.table.WaterUser;

/**
 * The friends watered by the water plan, and the plan's settings.
 */
public class WaterListUtil {

    public static boolean getPlanWaterSwitch(Context context) {
        return Config2.get().get(Config2.KEY_WATER_PLAN_SWITCH, false);
    }

    /**
     * Today at the plan's time, KEY_WATER_PLAN as "HH:mm".
     */
    public static long getPlanWaterTime(Context context) {
        String[] plan = Config2.get().get(Config2.KEY_WATER_PLAN, "00:00").split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(plan[0].trim()));
        calendar.set(Calendar.MINUTE, Integer.parseInt(plan[1].trim()));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static List<WaterUser> getWaterUserList(Context context) {
        return Lite.getLiteOrm(context).query(WaterUser.class);
    }

    public static List<String> getWaterStringList(Context context) {
        List<String> userIds = new ArrayList<>();
        for (WaterUser user : getWaterUserList(context)) {
            userIds.add(user.getUserId());
        }
        return userIds;
    }

    /**
     * Inserts the user, or updates the one with the same id.
     */
    public static void addIntoWaterUserList(Context context, WaterUser user) {
        Lite.getLiteOrm(context).save(user);
    }

    /**
     * Adds the users not on the list yet; the ones on it keep their last watering time.
     */
    public static void addIntoWaterUserList(Context context, List<AliUser> users) {
        List<String> current = getWaterStringList(context);
        for (AliUser user : users) {
            if (!current.contains(user.getUserId())) {
                addIntoWaterUserList(context, new WaterUser(user.getUserId(), user.getNickName()));
            }
        }
    }

    public static void removeFromWaterUserList(Context context, String userId) {
        Lite.getLiteOrm(context).delete(new WaterUser(userId, null));
    }
}
