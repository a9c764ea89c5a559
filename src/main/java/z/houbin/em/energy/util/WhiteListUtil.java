/*
 * Stores both white lists in one WhiteUser table, told apart by a type code. The typed getters and
 * adders delegate to private helpers that read the whole table and filter it by that code. Adding
 * reads the current ids of the type first, so no id is saved twice under one type.
 */
package z.houbin.em.energy.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import z.houbin.em.energy.data.Lite;
import z.houbin.em.energy.data.table.WhiteUser;

/**
 * The energy white list (type 0: friends whose energy is not collected) and the chick white list
 * (type 1: friends whose chicks are not chased).
 */
public class WhiteListUtil {

    public static final int TYPE_ENERGY = 0;
    public static final int TYPE_CHICK = 1;

    public static List<WhiteUser> getWhiteList(Context context) {
        return Lite.getLiteOrm(context).query(WhiteUser.class);
    }

    public static List<String> getEnergyWhiteStringList(Context context) {
        return getStringList(context, TYPE_ENERGY);
    }

    public static List<String> getChickWhiteStringList(Context context) {
        return getStringList(context, TYPE_CHICK);
    }

    public static void addEnergyWhiteList(Context context, List<String> userIds) {
        addList(context, userIds, TYPE_ENERGY);
    }

    public static void addChickWhiteList(Context context, List<String> userIds) {
        addList(context, userIds, TYPE_CHICK);
    }

    /**
     * Removes the user from the list of that type only.
     */
    public static void removeWhiteList(Context context, String userId, int type) {
        // Scans the whole table, so a user held under both types loses only the row of the given
        // type, and every duplicate row of that type is deleted.
        for (WhiteUser user : getWhiteList(context)) {
            if (user.getType() == type && user.getUserId().equals(userId)) {
                Lite.getLiteOrm(context).delete(user);
            }
        }
    }

    private static List<String> getStringList(Context context, int type) {
        List<String> userIds = new ArrayList<>();
        for (WhiteUser user : getWhiteList(context)) {
            if (user.getType() == type) {
                userIds.add(user.getUserId());
            }
        }
        return userIds;
    }

    private static void addList(Context context, List<String> userIds, int type) {
        // current grows as ids are saved, so an id repeated within userIds is saved once; for
        // example, [u2, u2] against an empty list saves one row.
        List<String> current = getStringList(context, type);
        for (String userId : userIds) {
            if (!current.contains(userId)) {
                Lite.getLiteOrm(context).save(new WhiteUser(userId, type));
                current.add(userId);
            }
        }
    }
}
