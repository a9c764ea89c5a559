/*
 * List screens extend this for their per-user actions: each add or remove forwards one user id to
 * WhiteListUtil or WaterListUtil with the application context, and the goto methods open the host
 * app through Intents.startApp with the user id appended to a fixed app code.
 */
package z.houbin.em.energy.ui.base;

import android.app.ListActivity;

import java.util.Collections;

import z.houbin.em.energy.data.table.WaterUser;
import z.houbin.em.energy.util.Intents;
import z.houbin.em.energy.util.WaterListUtil;
import z.houbin.em.energy.util.WhiteListUtil;

/**
 * The list actions the user screens share: adding a user to a list, and opening the user in Alipay.
 */
public class BaseListActivity extends ListActivity {

    protected void addEnergyWhiteList(String userId) {
        // Wrapped in a one-element list because the util takes a batch of ids.
        WhiteListUtil.addEnergyWhiteList(getApplicationContext(), Collections.singletonList(userId));
    }

    protected void addChickWhiteList(String userId) {
        WhiteListUtil.addChickWhiteList(getApplicationContext(), Collections.singletonList(userId));
    }

    protected void addWaterList(String userId) {
        // Added with no name; a WaterUser starts with time 0, meaning never watered.
        WaterListUtil.addIntoWaterUserList(getApplicationContext(), new WaterUser(userId, null));
    }

    /**
     * @param type 0 energy white list, 1 chick white list
     */
    protected void removeWhite(String userId, int type) {
        WhiteListUtil.removeWhiteList(getApplicationContext(), userId, type);
    }

    protected void gotoPersonUi(String userId) {
        Intents.startApp(this, "20000186&actionType=profile&userId=" + userId);
    }

    protected void gotoAnt(String userId) {
        Intents.startApp(this, "60000002&userId=" + userId);
    }

    protected void gotoFarm(String userId) {
        Intents.startApp(this, "66666674&userId=" + userId);
    }
}
