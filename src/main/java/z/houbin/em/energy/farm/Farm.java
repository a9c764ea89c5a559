package z.houbin.em.energy.farm;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import z.houbin.em.energy.config.Config2;
import z.houbin.em.energy.hot.MainHook;
import z.houbin.em.energy.util.Lg;
import z.houbin.em.energy.util.WhiteListUtil;

/**
 * The farm: chases guest chicks and feeds the user's own chick.
 */
public class Farm {

    private static final String TAG = "Farm";

    /**
     * Chases every guest chick whose owner is not on the chick white list, and feeds the user's own
     * chick when it is hungry and KEY_CHICK_FEED.
     */
    public void start(String userId) throws Exception {
        JSONObject farm = MainHook.rpc("queryFarm", new JSONObject().put("userId", userId));
        if (!farm.optBoolean("success")) {
            Lg.log(TAG, "no farm: " + farm.optString("error"));
            return;
        }
        List<String> whiteList = WhiteListUtil.getChickWhiteStringList(MainHook.getContext());
        JSONArray guests = farm.getJSONArray("guests");
        for (int i = 0; i < guests.length(); i++) {
            JSONObject guest = guests.getJSONObject(i);
            String ownerId = guest.getString("ownerId");
            if (whiteList.contains(ownerId)) {
                continue;
            }
            JSONObject result = MainHook.rpc("chase", new JSONObject().put("userId", userId).put("chickId", guest.getString("chickId")));
            Lg.xLog("赶鸡: " + ownerId + " " + result.optBoolean("success"));
        }
        if (farm.getBoolean("hungry") && MainHook.getConfig2().get(Config2.KEY_CHICK_FEED, true)) {
            JSONObject result = MainHook.rpc("feed", new JSONObject().put("userId", userId));
            Lg.xLog("喂鸡: " + result.optBoolean("success"));
        }
    }
}
