/*
 * Stand-in for the Alipay app and its forest and farm server (a host program and a game's server,
 * which are not rebuilt). It is the one host class the module finds through the host class loader:
 * call(operation, request JSON) answers with response JSON, computed from an in-memory state that the
 * host's part (the example or a test) loads from a JSON file:
 *
 * {"me": "u1", "friends": ["u2"],
 *  "users": [{"userId": "u1", "name": "me", "energy": 100,
 *             "bubbles": [{"id": "b1", "energy": 5, "ripeIn": 0, "help": false}],
 *             "farm": {"hungry": true, "guests": [{"chickId": "c1", "ownerId": "u2"}]}}]}
 *
 * ripeIn is in seconds from loading (0 or less: ripe). Every answer holds "success"; a refusal, an
 * unknown operation or an unknown user answers false with an "error".
 */
package com.eg.android.AlipayGphone;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class RpcService {

    /** The energy one watering moves from the logged-in user to the friend. */
    public static final int WATER_ENERGY = 10;

    private static final Map<String, JSONObject> users = new HashMap<>();
    private static String me;
    private static JSONArray friends = new JSONArray();

    /**
     * The host's part: replaces the whole state with the file's.
     */
    public static synchronized void load(File file) throws Exception {
        JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        long now = System.currentTimeMillis();
        users.clear();
        me = root.getString("me");
        friends = root.optJSONArray("friends") == null ? new JSONArray() : root.getJSONArray("friends");
        JSONArray list = root.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject user = list.getJSONObject(i);
            JSONArray bubbles = user.optJSONArray("bubbles");
            if (bubbles == null) {
                bubbles = new JSONArray();
                user.put("bubbles", bubbles);
            }
            for (int j = 0; j < bubbles.length(); j++) {
                JSONObject bubble = bubbles.getJSONObject(j);
                bubble.put("ripeTime", now + bubble.optLong("ripeIn") * 1000);
            }
            user.put("energy", user.optInt("energy"));
            users.put(user.getString("userId"), user);
        }
    }

    public static synchronized String call(String operation, String request) {
        JSONObject answer = new JSONObject();
        try {
            JSONObject req = new JSONObject(request);
            answer.put("success", true);
            switch (operation) {
                case "queryMe":
                    answer.put("userId", me).put("name", user(me).optString("name"));
                    break;
                case "queryFriends":
                    JSONArray list = new JSONArray();
                    for (int i = 0; i < friends.length(); i++) {
                        JSONObject friend = user(friends.getString(i));
                        list.put(new JSONObject().put("userId", friend.getString("userId")).put("name", friend.optString("name")));
                    }
                    answer.put("friends", list);
                    break;
                case "queryBubbles":
                    JSONObject owner = user(req.getString("userId"));
                    answer.put("userId", owner.getString("userId")).put("name", owner.optString("name"))
                            .put("energy", owner.getInt("energy")).put("bubbles", owner.getJSONArray("bubbles"));
                    break;
                case "collect":
                case "helpCollect":
                    answer.put("collected", collect(user(req.getString("userId")), req.getString("bubbleId"),
                            operation.equals("helpCollect")));
                    break;
                case "water":
                    JSONObject giver = user(me);
                    JSONObject friend = user(req.getString("userId"));
                    if (giver.getInt("energy") < WATER_ENERGY) {
                        throw new IllegalStateException("not enough energy");
                    }
                    giver.put("energy", giver.getInt("energy") - WATER_ENERGY);
                    friend.put("energy", friend.getInt("energy") + WATER_ENERGY);
                    answer.put("energy", WATER_ENERGY);
                    break;
                case "queryFarm":
                    JSONObject farm = farm(req.getString("userId"));
                    answer.put("hungry", farm.optBoolean("hungry")).put("guests", farm.getJSONArray("guests"));
                    break;
                case "chase":
                    JSONArray guests = farm(req.getString("userId")).getJSONArray("guests");
                    answer.put("ownerId", take(guests, "chickId", req.getString("chickId")).getString("ownerId"));
                    break;
                case "feed":
                    farm = farm(req.getString("userId"));
                    if (!farm.optBoolean("hungry")) {
                        throw new IllegalStateException("not hungry");
                    }
                    farm.put("hungry", false);
                    break;
                default:
                    throw new IllegalArgumentException("unknown operation " + operation);
            }
            return answer.toString();
        } catch (Exception e) {
            return "{\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
    }

    /**
     * Collecting moves a ripe bubble's energy to the logged-in user; help-collecting, allowed only on
     * a help-collectable bubble, leaves it with the owner. Either way the bubble is gone.
     */
    private static int collect(JSONObject owner, String bubbleId, boolean help) throws Exception {
        JSONArray bubbles = owner.getJSONArray("bubbles");
        for (int i = 0; i < bubbles.length(); i++) {
            JSONObject bubble = bubbles.getJSONObject(i);
            if (bubble.getString("id").equals(bubbleId)) {
                if (bubble.getLong("ripeTime") > System.currentTimeMillis()) {
                    throw new IllegalStateException("not ripe");
                }
                if (help && !bubble.optBoolean("help")) {
                    throw new IllegalStateException("not help-collectable");
                }
                bubbles.remove(i);
                JSONObject to = help ? owner : user(me);
                to.put("energy", to.getInt("energy") + bubble.getInt("energy"));
                return bubble.getInt("energy");
            }
        }
        throw new IllegalStateException("bubble gone");
    }

    private static JSONObject take(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) {
                return (JSONObject) array.remove(i);
            }
        }
        throw new IllegalStateException("no " + key + " " + value);
    }

    private static JSONObject user(String userId) {
        JSONObject user = users.get(userId);
        if (user == null) {
            throw new IllegalArgumentException("unknown user " + userId);
        }
        return user;
    }

    private static JSONObject farm(String userId) throws Exception {
        JSONObject farm = user(userId).optJSONObject("farm");
        if (farm == null) {
            throw new IllegalStateException("no farm");
        }
        if (farm.optJSONArray("guests") == null) {
            farm.put("guests", new JSONArray());
        }
        return farm;
    }
}
