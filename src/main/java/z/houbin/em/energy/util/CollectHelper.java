/*
 * Stores collect records per account as one JSON array file named after the account id in the
 * energy folder. addCollectResult reads the whole array, appends one record and rewrites the file;
 * getCollectList parses it back into CollectResult objects in append order, so callers sort them
 * to get newest first.
 */
package z.houbin.em.energy.util;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import z.houbin.em.energy.bean.CollectResult;

/**
 * The collect records of each account, kept as a JSON array in the energy folder: the module writes
 * them, the history screen reads them.
 */
public class CollectHelper {

    private static final String TAG = "CollectHelper";

    public static List<CollectResult> getCollectList(Context context, String myId) {
        List<CollectResult> list = new ArrayList<>();
        try {
            // A malformed file or record is logged and ends parsing; records read before it are
            // still returned.
            JSONArray records = read(myId);
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                list.add(new CollectResult(record.getString("userId"), record.optString("userName"),
                        record.getInt("collectedEnergy"), record.getInt("fullEnergy"),
                        record.getString("type"), record.getLong("time")));
            }
        } catch (JSONException e) {
            Lg.error(TAG, e);
        }
        return list;
    }

    /**
     * Synchronized on the class so two writers in this process cannot both read the old array and
     * lose one append; writers in another process are not covered.
     */
    public static synchronized void addCollectResult(String myId, CollectResult result) throws JSONException {
        JSONArray records = read(myId);
        records.put(new JSONObject()
                .put("userId", result.getUserId())
                .put("userName", result.getUserName())
                .put("collectedEnergy", result.getCollectedEnergy())
                .put("fullEnergy", result.getFullEnergy())
                .put("type", result.getType())
                .put("time", result.getTime()));
        FileUtil.writeFile(getFile(myId), records.toString());
    }

    private static JSONArray read(String myId) throws JSONException {
        String source = FileUtil.readFile(getFile(myId));
        // An empty read gives an empty array, so the first record starts a new file.
        return TextUtils.isEmpty(source) ? new JSONArray() : new JSONArray(source);
    }

    private static File getFile(String myId) {
        // One file per account id, e.g. collect_123 for account 123.
        return new File(FileUtil.getEnergyDir(), "collect_" + myId);
    }
}
