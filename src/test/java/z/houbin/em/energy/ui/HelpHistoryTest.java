/*
 * Tests the help screen and the energy history screen under Robolectric. Help tests press buttons
 * and answer the latest dialog, then read toasts, the clipboard, started activities and the
 * broadcasts sent to the module. History tests store collect records under user ids. They then
 * check what EnergyHistoryActivity lists for the current user, its subtitle summary, and the
 * context-menu action that white-lists a friend.
 */
package z.houbin.em.energy.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.AdapterView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

import z.houbin.em.energy.R;
import z.houbin.em.energy.bean.CollectResult;
import z.houbin.em.energy.data.TestData;
import z.houbin.em.energy.log.CrashUtil;
import z.houbin.em.energy.ui.ant.EnergyHistoryActivity;
import z.houbin.em.energy.util.CollectHelper;
import z.houbin.em.energy.util.FileUtil;
import z.houbin.em.energy.util.WhiteListUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpHistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes the config before the activity is built, so the screen starts from that config.
     */
    private HelpActivity help(String config) {
        TestData.reset(config);
        return Robolectric.buildActivity(HelpActivity.class).setup().get();
    }

    /**
     * Runs the main looper after the press so that work posted by the button is done before the
     * asserts.
     */
    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every broadcast the app has sent so far, in order.
     */
    private List<Intent> sent() {
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void copyIdCopiesTheCurrentUser() {
        // With no current user in the config the failure toast is shown; with one, the id is
        // copied to the clipboard.
        help("{}").findViewById(R.id.help_code).performClick();
        assertEquals("获取ID失败,请检查模块是否加载成功,文件权限是否足够", ShadowToast.getTextOfLatestToast());

        help("{\"KEY_CURRENT_USER_ID\":\"2088\"}").findViewById(R.id.help_code).performClick();
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("2088", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void checkAndSyncSendTheirBroadcasts() {
        HelpActivity activity = help("{}");
        activity.findViewById(R.id.help_check).performClick();
        // The positive button sends the checkPluginStatus broadcast, and the .data file stays in
        // place.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("checkPluginStatus", sent().get(0).getStringExtra("action"));
        assertTrue(new File(FileUtil.getEnergyDir(), ".data").isFile());

        activity.findViewById(R.id.help_sync).performClick();
        // The neutral button sends nothing, so the count stays at one; the positive button then
        // sends requestUserSync as the second broadcast.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, sent().size());
        activity.findViewById(R.id.help_sync).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("requestUserSync", sent().get(1).getStringExtra("action"));
        assertEquals("开始同步,请稍后查看好友列表", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void donateNeedsAlipayAndLogIsShared() {
        HelpActivity activity = help("{}");
        activity.findViewById(R.id.help_donate).performClick();
        // Donate refuses while no Alipay package is installed, then opens an alipayqr link once
        // the package manager has that package.
        assertEquals("仅支持支付宝", ShadowToast.getTextOfLatestToast());
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app.getPackageManager()).installPackage(alipay);
        activity.findViewById(R.id.help_donate).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("alipayqr://platformapi/startapp"));

        // CrashUtil writes the line to .a.m.log in the folder above the energy folder, and the log
        // row shares that file by its path.
        CrashUtil.init();
        CrashUtil.error("test", "logged line");
        activity.findViewById(R.id.help_log).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File log = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(FileUtil.getEnergyDir().getParentFile(), ".a.m.log"), log);
        assertTrue(FileUtil.readFile(log).contains("logged line"));
        CrashUtil.setLogOutTarget(true, false);
    }

    @Test
    public void historyListsRecordsWithSummaryAndRefusedCheckTurnsKeyDoOff() throws Exception {
        TestData.reset("{\"KEY_DO\":true,\"KEY_CURRENT_USER_ID\":\"me\"}");
        // Four records go to me and one to other; the list must show only me's four, newest first.
        CollectHelper.addCollectResult("me", new CollectResult("me", "我", 8, 8, "收取", 1000));
        CollectHelper.addCollectResult("me", new CollectResult("u2", "Bob", 15, 15, "收取", 2000));
        CollectHelper.addCollectResult("me", new CollectResult("u3", "Cat", 21, 21, "帮收", 3000));
        CollectHelper.addCollectResult("me", new CollectResult("u2", "Bob", 9, 9, "收取", 4000));
        CollectHelper.addCollectResult("other", new CollectResult("u2", "Bob", 50, 50, "收取", 5000));
        EnergyHistoryActivity activity = Robolectric.buildActivity(EnergyHistoryActivity.class).setup().get();

        assertEquals(4, activity.getListAdapter().getCount());
        assertEquals(4000, ((CollectResult) activity.getListAdapter().getItem(0)).getTime());
        // Steal sums u2's 15 and 9 to 24, self is 8 and help is 21. The largest is 15, so the
        // maximum here counts the steals, not the 21 help.
        assertEquals("偷:24,收:8,帮:21,最大:15", activity.getActionBar().getSubtitle());
        // The activity's check is refused in this setup, so it shows the error toast and saves
        // KEY_DO as false.
        assertEquals("unknown error", ShadowToast.getTextOfLatestToast());
        assertFalse(new JSONObject(TestData.config()).getBoolean("KEY_DO"));

        // The item reports list position 1, which with newest first is u3's record at 3000;
        // selecting it adds u3 to the energy white list.
        MenuItem item = new RoboMenuItem(0) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 1, 1);
            }
        };
        activity.onContextItemSelected(item);
        assertEquals(Collections.singletonList("u3"), WhiteListUtil.getEnergyWhiteStringList(app));
    }

    @Test
    public void historyWithoutCurrentUserIsEmpty() {
        // With no current user, the activity sets no adapter.
        TestData.reset("{}");
        EnergyHistoryActivity activity = Robolectric.buildActivity(EnergyHistoryActivity.class).setup().get();
        assertNull(activity.getListAdapter());
    }
}
