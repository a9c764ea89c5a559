package z.houbin.em.energy.util;

import java.util.Calendar;

public class DateUtil {

    /**
     * The sleep hours, from midnight to six, in which energy is not collected.
     */
    public static boolean isNight() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 6;
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar day1 = Calendar.getInstance();
        day1.setTimeInMillis(time1);
        Calendar day2 = Calendar.getInstance();
        day2.setTimeInMillis(time2);
        return day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR)
                && day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR);
    }
}
