/*
 * Creates one LiteOrm database lazily at a fixed path and hands that same instance to every later
 * caller.
 */
package z.houbin.em.energy.data;

import android.content.Context;

import com.litesuits.orm.LiteOrm;

public class Lite {

    static LiteOrm liteOrm;

    public static LiteOrm getLiteOrm(Context context){
        if (liteOrm==null){
            liteOrm = LiteOrm.newSingleInstance(context, "/sdcard/em/energy/data.db");
        }
        liteOrm.setDebugged(true);
        return liteOrm;
    }
}
