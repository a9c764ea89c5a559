/*
 * Value object for one collect record, built by Ant when energy is taken and by CollectHelper when
 * saved records are read back. Fields are set only in the constructor; getTimeStr formats the time
 * for display and compareTo orders newer records first.
 */
package z.houbin.em.energy.bean;

import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One collect record: energy taken from a user's bubble. type is "收取", or "帮收" for a help-collect.
 * Sorts newest first.
 */
public class CollectResult implements Comparable<CollectResult> {
    private String userId;
    private String userName;
    private int collectedEnergy;
    private int fullEnergy;
    private String type;
    private long time;

    public CollectResult(String userId, String userName, int collectedEnergy, int fullEnergy, String type, long time) {
        this.userId = userId;
        this.userName = userName;
        this.collectedEnergy = collectedEnergy;
        this.fullEnergy = fullEnergy;
        this.type = type;
        this.time = time;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getCollectedEnergy() {
        return collectedEnergy;
    }

    public int getFullEnergy() {
        return fullEnergy;
    }

    public String getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    /**
     * Month-day and 24-hour time with no year, in the default time zone; a fresh formatter each
     * call because SimpleDateFormat is not thread-safe.
     */
    public String getTimeStr() {
        return new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    @Override
    public int compareTo(@NonNull CollectResult other) {
        // Arguments are reversed from ascending order, so a record with time 2000 sorts before one
        // with 1000; Long.compare avoids the overflow a subtraction cast to int could hit.
        return Long.compare(other.time, time);
    }
}
