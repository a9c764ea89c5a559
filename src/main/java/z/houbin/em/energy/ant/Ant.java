/*
 * Drives the forest through MainHook.rpc: autoCollectUserList fetches the friends, asks for each
 * one's bubbles and hands the answer to collectUserBubble, which collects ripe bubbles, records
 * each through CollectHelper, toasts on the main looper and schedules a CollectTask for the
 * soonest unripe one. myId is read from Config2 when the object is built and replaced by
 * setCurrentUser; records are filed under it, so it should be set before collecting. Pending
 * collects go into MainHook's shared task list, which scheduleCollect checks so the same user and
 * ripe time are not scheduled twice.
 */
package z.houbin.em.energy.ant;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import z.houbin.em.energy.bean.CollectResult;
import z.houbin.em.energy.bean.FriendInfo;
import z.houbin.em.energy.config.Config2;
import z.houbin.em.energy.hot.MainHook;
import z.houbin.em.energy.task.CollectTask;
import z.houbin.em.energy.task.Task;
import z.houbin.em.energy.util.CollectHelper;
import z.houbin.em.energy.util.Lg;
import z.houbin.em.energy.util.WhiteListUtil;

/**
 * The forest: the current user, the friends, and collecting their energy bubbles.
 */
public class Ant {

    private static final String TAG = "Ant";

    private final Config2 config = Config2.get();
    /**
     * Read once at construction, so a user saved later through another Ant instance is not seen
     * here until setCurrentUser runs on this one.
     */
    private String myId = config.get(Config2.KEY_CURRENT_USER_ID, "");

    /**
     * Saves the logged-in user as KEY_CURRENT_USER_ID.
     */
    public void setCurrentUser() throws Exception {
        JSONObject me = call("queryMe", new JSONObject());
        myId = me.getString("userId");
        config.set(Config2.KEY_CURRENT_USER_ID, myId).save();
    }

    public JSONArray getFriends() throws Exception {
        return call("queryFriends", new JSONObject()).getJSONArray("friends");
    }

    /**
     * Collects every friend not on the energy white list, then the user's own bubbles when
     * KEY_COLLECT_SELF.
     */
    public void autoCollectUserList() throws Exception {
        // The white list is read once per run; an exception from any friend's rpc or JSON ends the
        // loop, leaving later friends and the user's own bubbles uncollected this round.
        List<String> whiteList = WhiteListUtil.getEnergyWhiteStringList(MainHook.getContext());
        JSONArray friends = getFriends();
        for (int i = 0; i < friends.length(); i++) {
            String userId = friends.getJSONObject(i).getString("userId");
            if (!whiteList.contains(userId)) {
                collectUserBubble(getUserBubbleInfo(userId));
            }
        }
        if (config.get(Config2.KEY_COLLECT_SELF, true)) {
            collectUserBubble(getUserBubbleInfo(myId));
        }
    }

    public String getUserBubbleInfo(String userId) throws Exception {
        // Returns the raw answer text, refusals included, so collectUserBubble decides what a
        // refusal means.
        return MainHook.rpc("queryBubbles", new JSONObject().put("userId", userId)).toString();
    }

    /**
     * Collects the ripe bubbles of a bubble answer, help-collecting a friend's help-collectable ones
     * when KEY_HELP_COLLECT, and records each. The earliest unripe bubble gets a CollectTask at its
     * ripe time. Returns true when something was collected.
     */
    public boolean collectUserBubble(String json) throws Exception {
        JSONObject info = new JSONObject(json);
        if (!info.optBoolean("success")) {
            Lg.log(TAG, "no bubbles: " + info.optString("error"));
            return false;
        }
        String userId = info.getString("userId");
        String userName = info.optString("name");
        JSONArray bubbles = info.getJSONArray("bubbles");
        boolean collected = false;
        // 0 means no unripe bubble seen yet; for bubbles ripening at now+5min and now+2min it ends
        // as now+2min.
        long nextRipeTime = 0;
        for (int i = 0; i < bubbles.length(); i++) {
            JSONObject bubble = bubbles.getJSONObject(i);
            long ripeTime = bubble.getLong("ripeTime");
            // A bubble whose ripe time equals the current time counts as ripe.
            if (ripeTime > System.currentTimeMillis()) {
                if (nextRipeTime == 0 || ripeTime < nextRipeTime) {
                    nextRipeTime = ripeTime;
                }
                continue;
            }
            String operation = "collect";
            String type = "收取";
            // Help bubbles on the user's own page are collected normally; on a friend's page they
            // are help-collected, or skipped when KEY_HELP_COLLECT is off.
            if (bubble.optBoolean("help") && !userId.equals(myId)) {
                if (!config.get(Config2.KEY_HELP_COLLECT, true)) {
                    continue;
                }
                operation = "helpCollect";
                type = "帮收";
            }
            JSONObject result = MainHook.rpc(operation, new JSONObject().put("userId", userId).put("bubbleId", bubble.getString("id")));
            // A refused bubble is logged and skipped; the remaining bubbles still get their turn.
            if (!result.optBoolean("success")) {
                Lg.log(TAG, operation + " refused: " + result.optString("error"));
                continue;
            }
            int energy = result.getInt("collected");
            // The record pairs what the answer says was taken with the bubble's full energy, for
            // example 12 of 30.
            CollectHelper.addCollectResult(myId, new CollectResult(userId, userName, energy, bubble.getInt("energy"), type, System.currentTimeMillis()));
            Lg.xLog(type + ": " + userName + " " + energy + "g");
            toast(type + " " + userName + " " + energy + "g");
            collected = true;
        }
        // Only one task is scheduled per call, for the earliest unripe bubble found.
        if (nextRipeTime != 0) {
            scheduleCollect(new FriendInfo(userId, userName), nextRipeTime);
        }
        return collected;
    }

    /**
     * Waters a friend once; throws when the forest refuses.
     */
    public void transferEnergy(String userId, String seq) throws Exception {
        call("water", new JSONObject().put("userId", userId).put("seq", seq));
    }

    private void scheduleCollect(FriendInfo friend, long ripeTime) {
        for (Task task : MainHook.getTasks()) {
            // Matching on user and exact ripe time means checking the same friend twice before the
            // bubble ripens leaves a single pending collect.
            if (friend.getUserId().equals(task.getUserId()) && task.getTargetTime() == ripeTime) {
                return;
            }
        }
        List<ScheduledFuture> futures = new ArrayList<>();
        // The delay is ripe time minus now, e.g. 90000 ms for a bubble ripening in a minute and a
        // half; a negative delay runs at once, and the task waits behind whatever else is on
        // MainHook's single-threaded executor.
        futures.add(MainHook.schedule(new CollectTask(friend.getUserId()), ripeTime - System.currentTimeMillis()));
        Task task = new Task();
        task.setUserId(friend.getUserId());
        task.setTargetTime(ripeTime);
        task.setDataInfo(friend);
        task.setFutures(futures);
        MainHook.addTask(task);
    }

    private void toast(final String text) {
        if (!config.get(Config2.KEY_TOAST, true)) {
            return;
        }
        // Collecting runs on the executor thread, which has no Looper, so the toast is posted to
        // the main looper to be shown there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainHook.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An rpc whose refusal is an error.
     */
    static JSONObject call(String operation, JSONObject request) throws Exception {
        // Unlike a bare rpc, a refusal throws with the operation name and the forest's error text,
        // so setCurrentUser, getFriends and transferEnergy fail instead of reading fields the
        // answer lacks.
        JSONObject result = MainHook.rpc(operation, request);
        if (!result.optBoolean("success")) {
            throw new Exception(operation + ": " + result.optString("error"));
        }
        return result;
    }
}
