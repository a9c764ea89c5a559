package z.houbin.em.energy.hot;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.eg.android.AlipayGphone.RpcService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;
import z.houbin.em.energy.bean.CollectResult;
import z.houbin.em.energy.config.Config2;
import z.houbin.em.energy.data.table.AliUser;
import z.houbin.em.energy.ui.ant.EnergyHistoryActivity;
import z.houbin.em.energy.util.CollectHelper;
import z.houbin.em.energy.util.FileUtil;
import z.houbin.em.energy.util.UserUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the Xposed loader's part and Alipay's part, and no more: loads the module named in
 * assets/xposed_init into the Alipay stand-in, whose forest comes from -Dforest=FILE
 * (example/forest.json by default), and lets the first BackgroundTask run. It writes nothing into
 * .data: with -Ddata=FILE, the user's file is copied in (with none, there is no .data), and without
 * KEY_DO true there the module collects and syncs nothing. The database starts empty.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleExample {

    @Test
    public void start() throws Throwable {
        Application host = RuntimeEnvironment.getApplication();
        String data = System.getProperty("data");
        if (data != null) {
            Files.copy(new File(data).toPath(), new File(FileUtil.getEnergyDir(), ".data").toPath());
        }
        new File("/sdcard/em/energy/data.db").delete(); // a database of an earlier run
        RpcService.load(new File(System.getProperty("forest", "example/forest.json")));

        String moduleClass = new BufferedReader(new InputStreamReader(host.getAssets().open("xposed_init"))).readLine().trim();
        IXposedHookLoadPackage module = (IXposedHookLoadPackage) Class.forName(moduleClass).getDeclaredConstructor().newInstance();
        XC_LoadPackage.LoadPackageParam param = new XC_LoadPackage.LoadPackageParam();
        param.packageName = "com.eg.android.AlipayGphone";
        param.processName = "com.eg.android.AlipayGphone";
        param.classLoader = getClass().getClassLoader();
        module.handleLoadPackage(param);
        XposedHelpers.runHooks(host, "attach", host);

        // The first BackgroundTask runs at once; wait for it, then use the app's help screen:
        // check the module, then sync the friend list.
        MainHook.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        host.sendBroadcast(new Intent("z.houbin.em").putExtra("action", "checkPluginStatus"));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("module check: " + ShadowToast.getTextOfLatestToast());
        host.sendBroadcast(new Intent("z.houbin.em").putExtra("action", "requestUserSync"));
        shadowOf(Looper.getMainLooper()).idle();
        MainHook.executor.submit(() -> { }).get();
        MainHook.executor.shutdownNow();

        String me = Config2.get().get(Config2.KEY_CURRENT_USER_ID, "");
        System.out.println("current user: " + me);
        System.out.println("collect records:");
        for (CollectResult result : CollectHelper.getCollectList(host, me)) {
            System.out.println("  " + result.getTimeStr() + " " + result.getType() + " " + result.getUserName()
                    + " " + result.getCollectedEnergy() + "g");
        }
        System.out.println("pending collects: " + MainHook.getTasks().size());
        System.out.println("users in the database:");
        for (AliUser user : UserUtil.getAliUserList(host)) {
            System.out.println("  " + user.getUserId() + " " + user.getDisplayName());
        }
        // The app's history screen on the same records; its version check turns KEY_DO off.
        EnergyHistoryActivity history = Robolectric.buildActivity(EnergyHistoryActivity.class).setup().get();
        int rows = history.getListAdapter() == null ? 0 : history.getListAdapter().getCount();
        System.out.println("history screen: " + rows + " rows, "
                + history.getActionBar().getSubtitle() + ", then: " + ShadowToast.getTextOfLatestToast());
    }
}
