/*
 * Keeps the app's settings as one JSON object that is read from and written back to a file named
 * ".data" in the directory returned by FileUtil.getEnergyDir. The static get() builds an instance
 * from that file's text, creates the file if it is absent, and reports unusable files through
 * CrashUtil. The typed get overloads read a key with a fallback value, and the chained set
 * overloads change only the in-memory object. Nothing reaches disk until save() writes the whole
 * object back. Each get() call reads the file again, so two instances share no state and whichever
 * saves last wins.
 */
package z.houbin.em.energy.config;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import z.houbin.em.energy.log.CrashUtil;
import z.houbin.em.energy.util.FileUtil;
import z.houbin.em.energy.util.Lg;

public class Config2 {
    /**
     * The JSON keys on disk are these string values, not the constant names, and KEY_EX and
     * KEY_COLLECT_SELF store a KET_ prefix. Changing any value makes settings already saved under
     * the old text unreachable.
     */
    public static final String KEY_NOTIFY = "KEY_NOTIFY";
    public static final String KEY_DO = "KEY_DO";
    public static final String KEY_CODE = "KEY_CODE";
    public static final String KEY_LAST_LIKE_TIME = "KEY_LAST_LIKE_TIME";
    public static final String KEY_CHICK_NOTIFY = "KEY_CHICK_NOTIFY";
    public static final String KEY_CHICK_NOTIFY_MY_FARM = "KEY_CHICK_NOTIFY_MY_FARM";
    public static final String KEY_CURRENT_USER_ID = "KEY_CURRENT_USER_ID";
    public static final String KEY_CHICK_FEED="KEY_CHICK_FEED";
    public static final String KEY_AUTO_LAUNCH_ANT="KEY_AUTO_LAUNCH_ANT";
    public static final String KEY_WATER_PLAN = "KEY_WATER_PLAN";
    public static final String KEY_WATER_COUNT = "KEY_WATER_COUNT";
    public static final String KEY_WATER_PLAN_SWITCH = "KEY_WATER_PLAN_SWITCH";
    public static final String KEY_WATER_FEED_BACK = "KEY_WATER_FEED_BACK";
    public static final String KEY_TOAST="KEY_TOAST";
    public static final String KEY_COLLECT_MODE="KEY_COLLECT_MODE";
    public static final String KEY_HELP_COLLECT="KEY_HELP_COLLECT";
    public static final String KEY_EX="KET_EX";
    public static final String KEY_CHECK_DELAY="KEY_CHECK_DELAY";
    public static final String KEY_IGNORE_ALERT="KEY_IGNORE_ALERT";
    public static final String KEY_SWITCH_ENERGY="KEY_SWITCH_ENERGY";
    public static final String KEY_COLLECT_SELF="KET_COLLECT_SELF";

    /**
     * Holds every setting in memory; it stays null only when the constructor could not parse the
     * file text.
     */
    private JSONObject json;

    /**
     * Null or empty text gives an empty object. Text that is not valid JSON leaves json null,
     * after which every getter returns its default and every setter changes nothing.
     */
    private Config2(String source) {
        if (TextUtils.isEmpty(source)) {
            json = new JSONObject();
        } else {
            try {
                json = new JSONObject(source);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the default when json is null, when the key is absent, or when org.json cannot
     * convert the stored value; conversion errors are logged through Lg rather than thrown.
     */
    public String get(String key, String defaultValue) {
        try {
            if (json != null && json.has(key)) {
                return json.getString(key);
            }
        } catch (Exception e) {
            Lg.log("config get err:" + Log.getStackTraceString(e));
        }
        return defaultValue;
    }

    /**
     * Same fallback rules as the String overload, but the stored value must convert to an int.
     */
    public int get(String key, int defaultValue) {
        try {
            if (json != null && json.has(key)) {
                return json.getInt(key);
            }
        } catch (Exception e) {
            Lg.log("config get err:" + Log.getStackTraceString(e));
        }
        return defaultValue;
    }

    public boolean get(String key, boolean defaultValue) {
        try {
            if (json != null && json.has(key)) {
                return json.getBoolean(key);
            }
        } catch (Exception e) {
            Lg.log("config get err:" + Log.getStackTraceString(e));
        }
        return defaultValue;
    }

    /**
     * Use this overload for timestamps such as KEY_LAST_LIKE_TIME, because the int overload cannot
     * hold values that large.
     */
    public long get(String key, long defaultValue) {
        try {
            if (json != null && json.has(key)) {
                return json.getLong(key);
            }
        } catch (Exception e) {
            Lg.log("config get err:" + Log.getStackTraceString(e));
        }
        return defaultValue;
    }

    /**
     * Unlike the other getters, this has no default and returns null when the key is missing or is
     * not an array, so callers must check for null.
     */
    public JSONArray getJSONArray(String key) {
        try {
            if (json != null && json.has(key)) {
                return json.getJSONArray(key);
            }
        } catch (Exception e) {
            Lg.log("config get err:" + Log.getStackTraceString(e));
        }
        return null;
    }


    /**
     * Each set overload returns this, so calls chain as in set(KEY_TOAST,
     * true).set(KEY_WATER_COUNT, 3).save(). Failures from put are logged and the object is left as
     * it was.
     */
    public Config2 set(String key, String value) {
        try {
            if (json != null) {
                json.put(key, value);
            }
        } catch (Exception e) {
            Lg.log("config set err:" + Log.getStackTraceString(e));
        }
        return this;
    }

    public Config2 set(String key, int value) {
        try {
            if (json != null) {
                json.put(key, value);
            }
        } catch (Exception e) {
            Lg.log("config set err:" + Log.getStackTraceString(e));
        }
        return this;
    }

    public Config2 set(String key, boolean value) {
        try {
            if (json != null) {
                json.put(key, value);
            }
        } catch (Exception e) {
            Lg.log("config set err:" + Log.getStackTraceString(e));
        }
        return this;
    }

    public Config2 set(String key, long value) {
        try {
            if (json != null) {
                json.put(key, value);
            }
        } catch (Exception e) {
            Lg.log("config set err:" + Log.getStackTraceString(e));
        }
        return this;
    }

    public Config2 set(String key, JSONArray value) {
        try {
            if (json != null) {
                json.put(key, value);
            }
        } catch (Exception e) {
            Lg.log("config set err:" + Log.getStackTraceString(e));
        }
        return this;
    }


    /**
     * The instance is built from the file's text before the file checks run. The checks below only
     * report problems or adjust the returned object, and they never prevent it from being
     * returned.
     */
    public static Config2 get() {
        for (int i = 0; i < 1; i++) {


            File orgDir = FileUtil.getEnergyDir();
            File file = new File(orgDir, ".data");
            String source = FileUtil.readFile(file);
            Config2 config2 = new Config2(source);
            // A directory at the settings path is reported with code "201", but the instance is
            // still returned.
            if (file.isDirectory()) {
                CrashUtil.error( "error", "201");
            }
            // A missing file is created empty so that later saves have a target; if creation
            // fails, code "204" is reported.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    CrashUtil.error( "error", "204");
                }
            } else {
                if (!file.canRead()) {
                    CrashUtil.error( "error", "202");
                }
                // An unwritable file forces KEY_DO to false in the returned object only,
                // overriding whatever the file says. save() would refuse this file anyway, so the
                // change is never written.
                if (!file.canWrite()) {
                    config2.set(Config2.KEY_DO, false);
                    CrashUtil.error( "error", "203");
                }
            }
            return config2;
        }
        return null;
    }

    /**
     * Replaces the whole file with the current object. A null json or any exception ends the
     * method and is logged.
     */
    public void save() {
        try {
            Lg.log("Config " + json.toString());
            File orgDir = FileUtil.getEnergyDir();
            File file = new File(orgDir, ".data");
            // A directory occupying the path is replaced with an empty file before writing.
            if (file.isDirectory()) {
                file.delete();
                file.createNewFile();
            }
            // An existing file that cannot be both read and written stops the save without
            // touching it.
            if (file.exists()) {
                if (!file.canWrite() || !file.canRead()) {
                    CrashUtil.error("error", "can't save config");
                    return;
                }
            }
            // The file's entire content is replaced by the serialized object; nothing already on
            // disk is merged.
            FileUtil.writeFile(file, json.toString());
        } catch (Exception ex) {
            CrashUtil.error("error", ex);
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
