/*
 * Drives the module end to end under Robolectric. Each test writes a config and a JSON forest
 * served by RpcService, loads MainHook as the loader would for Alipay's main process, and fires
 * the hooked attach. It then checks energy totals, collect records, toasts and started activities.
 * Module work runs on MainHook.executor, so waitForModule must follow any step that queues work
 * before the asserts, and stop shuts that executor down after each test. WaterTask and FarmTask
 * are run directly, apart from any schedule.
 */
package z.houbin.em.energy.hot;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.eg.android.AlipayGphone.RpcService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;
import z.houbin.em.energy.R;
import z.houbin.em.energy.ant.Ant;
import z.houbin.em.energy.bean.CollectResult;
import z.houbin.em.energy.config.Config2;
import z.houbin.em.energy.data.TestData;
import z.houbin.em.energy.data.table.AliUser;
import z.houbin.em.energy.data.table.WaterUser;
import z.houbin.em.energy.task.BackgroundTask;
import z.houbin.em.energy.task.FarmTask;
import z.houbin.em.energy.task.Task;
import z.houbin.em.energy.task.WaterTask;
import z.houbin.em.energy.ui.HelpActivity;
import z.houbin.em.energy.util.CollectHelper;
import z.houbin.em.energy.util.FileUtil;
import z.houbin.em.energy.util.Lg;
import z.houbin.em.energy.util.UserUtil;
import z.houbin.em.energy.util.WaterListUtil;
import z.houbin.em.energy.util.WhiteListUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The module started as the loader and Alipay start it, on a forest of our own: u1 is logged in;
 * u2 has a ripe and an unripe bubble, u3 a help-collectable one, u4 (energy white-listed) a ripe one.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleTest {

    /**
     * Single quotes keep the JSON readable and are swapped for double quotes when written. As the
     * tests show, bubbles with ripeIn 0 or -5 are collected at once, while a2 with ripeIn 1 is
     * left to a scheduled task.
     */
    private static final String FOREST = "{'me':'u1','friends':['u2','u3','u4'],'users':["
            + "{'userId':'u1','name':'Me','energy':100,'bubbles':[{'id':'m1','energy':8,'ripeIn':0}],"
            + " 'farm':{'hungry':true,'guests':[{'chickId':'c1','ownerId':'u2'},{'chickId':'c2','ownerId':'u4'}]}},"
            + "{'userId':'u2','name':'Bob','energy':300,'bubbles':[{'id':'a1','energy':15,'ripeIn':-5},{'id':'a2','energy':9,'ripeIn':1}]},"
            + "{'userId':'u3','name':'Cat','energy':80,'bubbles':[{'id':'b1','energy':21,'ripeIn':0,'help':true}]},"
            + "{'userId':'u4','name':'Dan','energy':50,'bubbles':[{'id':'d1','energy':6,'ripeIn':0}]}]}";

    private final Application host = RuntimeEnvironment.getApplication();

    private void start(String config) throws Throwable {
        start(config, getClass().getClassLoader());
    }

    /** Loads the module into Alipay's main process and lets the first BackgroundTask run. */
    private void start(String config, ClassLoader hostClassLoader) throws Throwable {
        // Set first so that a run before six in the morning still collects.
        Lg.debug = true;
        // Clears the database and writes the config before the user rows and white-list entry are
        // added, since the reset would wipe them.
        TestData.reset(config);
        TestData.users("u2", "Bob", "u3", "Cat", "u4", "Dan");
        WhiteListUtil.addEnergyWhiteList(host, Collections.singletonList("u4"));
        File forest = new File(FileUtil.getEnergyDir(), "forest.json");
        FileUtil.writeFile(forest, FOREST.replace('\'', '"'));
        // RpcService reads the forest from this file, so the file must be written first; reloading
        // it later is how a test changes the forest.
        RpcService.load(forest);
        // Hooks and tasks are held statically, so both are cleared to keep one start, or one test,
        // from seeing another's.
        XposedHelpers.clearHooks();
        MainHook.clearTasks();
        XC_LoadPackage.LoadPackageParam param = new XC_LoadPackage.LoadPackageParam();
        param.packageName = "com.eg.android.AlipayGphone";
        param.processName = "com.eg.android.AlipayGphone";
        param.classLoader = hostClassLoader;
        new MainHook().handleLoadPackage(param);
        // Fires the hooks registered on attach with the host application, which is what starts the
        // module's work.
        XposedHelpers.runHooks(host, "attach", host);
        waitForModule();
    }

    private void waitForModule() throws Exception {
        // Waits on an empty job queued behind the module's work, then idles the main looper so
        // that toasts and activity starts posted to it happen before the asserts.
        MainHook.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        // Stops the executor so that work scheduled in one test cannot run into the next.
        MainHook.executor.shutdownNow();
    }

    /**
     * Calls the fake RPC with a body holding only the user id, and parses its JSON reply.
     */
    private static JSONObject ask(String operation, String userId) throws Exception {
        return new JSONObject(RpcService.call(operation, "{\"userId\":\"" + userId + "\"}"));
    }

    private static int energy(String userId) throws Exception {
        return ask("queryBubbles", userId).getInt("energy");
    }

    private static int bubbles(String userId) throws Exception {
        return ask("queryBubbles", userId).getJSONArray("bubbles").length();
    }

    /**
     * Collect records are kept per logged-in user, so this reads the ones saved under u1.
     */
    private List<CollectResult> records() {
        return CollectHelper.getCollectList(host, "u1");
    }

    @Test
    public void helpScreenBroadcastsReachTheModule() throws Throwable {
        start("{\"KEY_DO\":true}");
        // Starting the module opens the mini app with this id, so that started activity is
        // consumed before the help screen is used.
        assertEquals("alipays://platformapi/startapp?appId=60000002", shadowOf(host).getNextStartedActivity().getDataString());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.help_check).performClick();
        // The check asks for confirmation first; the positive button sends the check, and the
        // module's toast appears once the looper runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("模块加载成功", ShadowToast.getTextOfLatestToast());

        // Wiping the database empties the friend list, so any users afterwards can only come from
        // the module's sync.
        TestData.reset("{\"KEY_DO\":true}");
        help.findViewById(R.id.help_sync).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForModule();
        List<AliUser> users = UserUtil.getAliUserList(host);
        assertEquals(3, users.size());
        // Index 1 being Cat expects rows back in the order they were synced: u2, u3, u4.
        assertEquals("Cat", users.get(1).getDisplayName());
    }

    @Test
    public void missingHostClassLeavesTheTasksIdle() throws Throwable {
        // A class loader with no parent cannot find any host class, so the hooks fail to
        // initialise.
        start("{\"KEY_DO\":true,\"KEY_WATER_PLAN_SWITCH\":true}", new ClassLoader(null) { });
        assertFalse(MainHook.isInit());
        WaterListUtil.addIntoWaterUserList(host, new WaterUser("u2", null));
        new WaterTask().run();
        new FarmTask().run();
        // With the module not initialised, neither task touches the forest, even with a water plan
        // on and u2 on the list: no current user is saved, no energy moves and the farm stays
        // hungry.
        assertEquals("", Config2.get().get(Config2.KEY_CURRENT_USER_ID, ""));
        assertEquals(100, energy("u1"));
        assertEquals(300, energy("u2"));
        assertTrue(ask("queryFarm", "u1").getBoolean("hungry"));
    }

    @Test
    public void backgroundTaskCollectsRipeBubblesAndSchedulesUnripeOnes() throws Throwable {
        start("{\"KEY_DO\":true}");
        assertEquals("u1", Config2.get().get(Config2.KEY_CURRENT_USER_ID, ""));
        // u1 gains its own ripe m1 (8) and u2's ripe a1 (15); u2's unripe a2 and white-listed u4's
        // d1 stay where they are.
        assertEquals(100 + 15 + 8, energy("u1"));
        // The help bubble's 21 goes to u3 itself, not to u1.
        assertEquals(80 + 21, energy("u3"));
        assertEquals(1, bubbles("u4"));
        // Three records: m1, a1 and the help on b1.
        assertEquals(3, records().size());
        assertEquals(1, records().stream().filter(r -> r.getType().equals("帮收") && r.getUserId().equals("u3")).count());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("g"));

        // The unripe a2 became a scheduled task for u2. Waiting on its future runs the collect,
        // which adds a2's 9 to u1 and leaves u2 with no bubbles.
        Task task = MainHook.getTasks().get(0);
        assertEquals("u2", task.getUserId());
        task.getFutures().get(0).get();
        assertEquals(100 + 15 + 8 + 9, energy("u1"));
        assertEquals(0, bubbles("u2"));
    }

    @Test
    public void refusedCollectIsNoRecordAndFailedRpcGoesToAlipayMain() throws Throwable {
        start("{\"KEY_DO\":true}");
        String bubbles = new Ant().getUserBubbleInfo("u4");
        // Called directly, Ant collects white-listed u4's d1. A second call on the same bubble
        // reply fails and adds no record, so the record count goes from 3 to 4.
        assertTrue(new Ant().collectUserBubble(bubbles));
        assertFalse(new Ant().collectUserBubble(bubbles));
        assertEquals(4, records().size());

        File forest = new File(FileUtil.getEnergyDir(), "forest.json");
        FileUtil.writeFile(forest, "{\"me\":\"gone\",\"users\":[]}");
        RpcService.load(forest);
        // Discards the activity started earlier so that the next one read comes from this run.
        shadowOf(host).getNextStartedActivity();
        // With the logged-in user missing from the forest the RPC fails, and the task responds by
        // starting Alipay's login activity.
        new BackgroundTask().run();
        assertEquals("com.eg.android.AlipayGphone.AlipayLogin",
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsTurnCollectingOff() throws Throwable {
        // Self collect, help collect and toasts are off. u1 gains only a1's 15, u3 keeps its 80
        // and its bubble, only the a1 record is made, and no toast is shown.
        start("{\"KEY_DO\":true,\"KET_COLLECT_SELF\":false,\"KEY_HELP_COLLECT\":false,\"KEY_TOAST\":false}");
        assertEquals(100 + 15, energy("u1"));
        assertEquals(80, energy("u3"));
        assertEquals(1, bubbles("u3"));
        assertEquals(1, records().size());
        assertEquals(0, ShadowToast.shownToastCount());

        // The reset turns the energy switch off, so the next BackgroundTask drops the scheduled
        // tasks, clears their futures and deletes the task file.
        Task task = MainHook.getTasks().get(0);
        File taskFile = new File(FileUtil.getEnergyDir(), "task");
        FileUtil.writeFile(taskFile, "pending");
        TestData.reset("{\"KEY_DO\":true,\"KEY_SWITCH_ENERGY\":false}");
        new BackgroundTask().run();
        assertTrue(MainHook.getTasks().isEmpty());
        assertTrue(task.getFutures().isEmpty());
        assertFalse(taskFile.exists());

        // With KEY_DO false the module does nothing: nothing is collected and no current user is
        // saved.
        start("{\"KEY_DO\":false}");
        assertEquals(100, energy("u1"));
        assertEquals("", Config2.get().get(Config2.KEY_CURRENT_USER_ID, ""));
    }

    @Test
    public void waterTaskWatersThePlanOncePerDay() throws Throwable {
        // A plan time of 00:00 has always passed by the time the test runs, so today's watering is
        // due. u9 is not in the forest, and u3 is marked as watered today.
        start("{\"KEY_DO\":true,\"KEY_WATER_PLAN_SWITCH\":true,\"KEY_WATER_PLAN\":\"00:00\",\"KEY_WATER_COUNT\":2}");
        WaterListUtil.addIntoWaterUserList(host, new WaterUser("u9", null));
        WaterListUtil.addIntoWaterUserList(host, new WaterUser("u2", "Bob"));
        WaterUser wateredToday = new WaterUser("u3", "Cat");
        wateredToday.setTime(System.currentTimeMillis());
        WaterListUtil.addIntoWaterUserList(host, wateredToday);
        int mine = energy("u1");
        new WaterTask().run();
        // With KEY_WATER_COUNT 2, u2 gains 20 and u1 loses 20. u3 stays at 101, its 80 plus the 21
        // help bubble collected at start.
        assertEquals(300 + 20, energy("u2"));
        assertEquals(101, energy("u3"));
        assertEquals(mine - 20, energy("u1"));
        // Row 1 is u2, the second one saved, and its watering time is now set.
        assertTrue(WaterListUtil.getWaterUserList(host).get(1).getTime() > 0);

        // Each config is written straight to the file and u2 is saved anew before each run. u2's
        // energy must stay at 320, because the switch is off or the plan time of 23:59 has not
        // been reached.
        for (String config : Arrays.asList("{\"KEY_DO\":true,\"KEY_WATER_PLAN_SWITCH\":false}",
                "{\"KEY_DO\":true,\"KEY_WATER_PLAN_SWITCH\":true,\"KEY_WATER_PLAN\":\"23:59\"}")) {
            FileUtil.writeFile(new File(FileUtil.getEnergyDir(), ".data"), config);
            WaterListUtil.addIntoWaterUserList(host, new WaterUser("u2", "Bob"));
            new WaterTask().run();
            assertEquals(300 + 20, energy("u2"));
        }
    }

    @Test
    public void farmTaskChasesGuestsNotWhiteListedAndFeeds() throws Throwable {
        // The current user is given in the config, which is the farm FarmTask works on; u4's chick
        // is white-listed.
        start("{\"KEY_DO\":true,\"KEY_CURRENT_USER_ID\":\"u1\"}");
        WhiteListUtil.addChickWhiteList(host, Collections.singletonList("u4"));
        // The chick c1 of u2 is chased and c2 of u4 stays, and the hungry farm is fed.
        new FarmTask().run();
        JSONObject farm = ask("queryFarm", "u1");
        assertEquals(1, farm.getJSONArray("guests").length());
        assertEquals("u4", farm.getJSONArray("guests").getJSONObject(0).getString("ownerId"));
        assertFalse(farm.getBoolean("hungry"));

        // A fresh start clears the white list and reloads the forest, so both chicks are chased;
        // with feeding off, the farm stays hungry.
        start("{\"KEY_DO\":true,\"KEY_CHICK_FEED\":false}");
        new FarmTask().run();
        assertEquals(0, ask("queryFarm", "u1").getJSONArray("guests").length());
        assertTrue(ask("queryFarm", "u1").getBoolean("hungry"));
    }
}
