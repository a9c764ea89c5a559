/*
 * Ties a user, a FriendInfo and a target time to the scheduled futures created for them.
 * setFutures keeps the caller's list reference, so clear() empties that same list.
 */
package z.houbin.em.energy.task;

import java.util.List;
import java.util.concurrent.ScheduledFuture;

import z.houbin.em.energy.bean.FriendInfo;

public class Task {
    private long targetTime;
    private FriendInfo dataInfo;
    private String userId;
    private List<ScheduledFuture> futures;


    public long getTargetTime() {
        return targetTime;
    }

    public void setTargetTime(long targetTime) {
        this.targetTime = targetTime;
    }

    public FriendInfo getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(FriendInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<ScheduledFuture> getFutures() {
        return futures;
    }

    public void setFutures(List<ScheduledFuture> futures) {
        this.futures = futures;
    }

    /**
     * A null or empty list is left alone. Otherwise each non-null future is cancelled with
     * interruption, and exceptions are ignored so the remaining futures still get cancelled. The
     * list must be mutable, because futures.clear() runs at the end.
     */
    public void clear() {
        if (futures == null || futures.isEmpty()) {
            return;
        }
        for (ScheduledFuture future : futures) {
            if (future != null) {
                try {
                    future.cancel(true);
                } catch (Exception e) {

                }
            }
        }
        futures.clear();
    }

}
