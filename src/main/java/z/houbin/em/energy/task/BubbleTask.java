/*
 * Holds a user id and bubble JSON, taken from a UserBubble or passed in directly. run only logs
 * the JSON, writing "null" when none was set.
 */
package z.houbin.em.energy.task;

import z.houbin.em.energy.bean.UserBubble;
import z.houbin.em.energy.util.Lg;

public class BubbleTask implements Runnable {

    private static final String TAG = "BubbleTask";

    private String userId;
    private String json;

    public BubbleTask(UserBubble userBubble) {
        this.json = userBubble.getJSON();
        this.userId = userBubble.getUserId();
    }

    public BubbleTask(String userId, String json) {
        this.userId = userId;
        this.json = json;
    }

    @Override
    public void run() {
        Lg.log("Bubble Task", "" + json);
    }
}
