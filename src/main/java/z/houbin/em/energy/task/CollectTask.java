/*
 * Collects one user's energy as a TimerTask. It creates an Ant, fetches the user's bubble info,
 * and passes the response to collectUserBubble.
 */
package z.houbin.em.energy.task;

import android.util.Log;

import java.util.TimerTask;

import z.houbin.em.energy.ant.Ant;
import z.houbin.em.energy.hot.MainHook;
import z.houbin.em.energy.log.CrashUtil;
import z.houbin.em.energy.util.Lg;

public class CollectTask extends TimerTask {

    private static final String TAG = "CollectTask";
    private String userId;

    public CollectTask(String userId) {
        this.userId = userId;
    }

    @Override
    public void run() {
        Lg.log(TAG + " start " + userId);
        try {
            Ant ant = new Ant();
            //再次重新获取能量数据
            String resp1 = ant.getUserBubbleInfo(userId);
            // The response is logged only when collectUserBubble returns true. Any exception is
            // logged with its stack trace under TAG, followed by MainHook.gotoMain("4").
            if (ant.collectUserBubble(resp1)) {
                Lg.log(TAG + " resp1 " + resp1);
            }
        } catch (Exception e) {
            Lg.log("定时任务执行失败:" + userId + ":" + e.getMessage());
            CrashUtil.error(TAG, "collect exception:" + userId + ":" + Log.getStackTraceString(e));
            MainHook.gotoMain("4");
        }
    }
}
