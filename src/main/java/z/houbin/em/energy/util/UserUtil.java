/*
 * Reads every stored AliUser row through the shared ORM that Lite returns for the given context.
 */
package z.houbin.em.energy.util;

import android.content.Context;

import java.util.List;

import z.houbin.em.energy.data.Lite;
import z.houbin.em.energy.data.table.AliUser;

public class UserUtil {

    /**
     * The friends the module's sync saved.
     */
    public static List<AliUser> getAliUserList(Context context) {
        return Lite.getLiteOrm(context).query(AliUser.class);
    }
}
