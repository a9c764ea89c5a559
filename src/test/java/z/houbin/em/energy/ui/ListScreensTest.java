/*
 * Robolectric tests drive the friend list, the energy white list and the watering screens through
 * context-menu items, option-menu clicks and dialogs. After each action they check the stored
 * lists, the row labels, the started intents and the saved configuration. setUp resets TestData
 * before every test, so each test starts from the same config and the same three users. The
 * helpers find rows by user id rather than by position, so the tests do not depend on the order in
 * which an adapter lists users.
 */
package z.houbin.em.energy.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import z.houbin.em.energy.R;
import z.houbin.em.energy.data.TestData;
import z.houbin.em.energy.data.table.AliUser;
import z.houbin.em.energy.data.table.WaterUser;
import z.houbin.em.energy.ui.ant.EnergyWhiteListActivity;
import z.houbin.em.energy.ui.ant.WaterActivity;
import z.houbin.em.energy.util.WaterListUtil;
import z.houbin.em.energy.util.WhiteListUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * The application context that the list utilities read and write, and whose sent broadcasts
     * the empty-list test inspects.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The config holds KEY_DO set to true; the empty-list test calls reset again with "{}",
        // and the friend screen then reports an empty list.
        TestData.reset("{\"KEY_DO\":true}");
        // The arguments come as id and name pairs: u1 Ann, u2 Bob and u3 Cat.
        TestData.users("u1", "Ann", "u2", "Bob", "u3", "Cat");
    }

    /** A long-press menu item on a row. */
    private static MenuItem item(int id, final int position) {
        // onContextItemSelected takes the row from the item's AdapterContextMenuInfo, so a plain
        // RoboMenuItem is not enough; the target view is null, and the position doubles as the row
        // id.
        return new RoboMenuItem(id) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    /**
     * Linear scan that returns the first row whose AliUser has the id, or -1 when no row matches.
     */
    private static int indexOf(ListAdapter adapter, String userId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((AliUser) adapter.getItem(i)).getUserId().equals(userId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * slot is the child index inside the row's item_labels layout; the tests read 0 as the energy
     * label, 1 as the chick label and 2 as the water label.
     */
    private static String label(UserListActivity activity, String userId, int slot) {
        ListAdapter adapter = activity.getListAdapter();
        // The row is built fresh (no convertView), so it reflects the adapter's current data
        // rather than a recycled view.
        View row = adapter.getView(indexOf(adapter, userId), null, activity.getListView());
        return ((TextView) ((LinearLayout) row.findViewById(R.id.item_labels)).getChildAt(slot)).getText().toString();
    }

    @Test
    public void friendListSingleModeLongPressMenu() {
        // setup() runs the activity up to resumed, and the activity then shows a mode dialog;
        // clicking item 0 here picks the single mode that this test exercises.
        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class).setup().get();
        // The count in the title is the three users loaded in setUp.
        assertEquals("好友列表(3)", activity.getActionBar().getTitle());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ListAdapter adapter = activity.getListAdapter();

        // Menu ids 0, 1 and 2 add the row's user to the energy white list, the chick white list
        // and the water list. The index is looked up again before each call because the adapter is
        // read afresh after every change.
        activity.onContextItemSelected(item(0, indexOf(adapter, "u2")));
        activity.onContextItemSelected(item(1, indexOf(activity.getListAdapter(), "u2")));
        activity.onContextItemSelected(item(2, indexOf(activity.getListAdapter(), "u3")));
        assertEquals(Collections.singletonList("u2"), WhiteListUtil.getEnergyWhiteStringList(app));
        assertEquals(Collections.singletonList("u2"), WhiteListUtil.getChickWhiteStringList(app));
        assertEquals(Collections.singletonList("u3"), WaterListUtil.getWaterStringList(app));
        assertEquals("能量", label(activity, "u2", 0));
        assertEquals("赶鸡", label(activity, "u2", 1));
        assertEquals("浇水", label(activity, "u3", 2));

        // Menu id 5 starts an activity whose data is an alipays URI carrying the row's user id (u1
        // here).
        activity.onContextItemSelected(item(5, indexOf(activity.getListAdapter(), "u1")));
        assertEquals("alipays://platformapi/startapp?appId=66666674&userId=u1",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // In single mode, select-all does nothing but show a toast asking for single selection.
        shadowOf(activity).clickMenuItem(R.id.menu_select_all);
        assertEquals("菜单不可用,请单选", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendListMultiModeMenu() throws Exception {
        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class).setup().get();
        // Dialog item 1 switches the list to multiple choice, so rows are checked through the
        // ListView rather than long-pressed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ListView list = activity.getListView();
        list.setItemChecked(indexOf(activity.getListAdapter(), "u1"), true);
        list.setItemChecked(indexOf(activity.getListAdapter(), "u3"), true);
        shadowOf(activity).clickMenuItem(R.id.menu_add_into_water);
        // Adding to the water list finishes off the test thread, so the test polls up to 100 times
        // at 50 ms, about 5 s, and stops as soon as both ids are stored.
        for (int i = 0; i < 100 && WaterListUtil.getWaterStringList(app).size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("u1", "u3"), WaterListUtil.getWaterStringList(app));
        // Index 1 of the stored list is u3, and its stored name comes from the friend data (Cat).
        assertEquals("Cat", WaterListUtil.getWaterUserList(app).get(1).getUserName());

        shadowOf(activity).clickMenuItem(R.id.menu_select_all);
        // Select-all checks every one of the three rows, and cancel-all then clears them.
        assertEquals(3, list.getCheckedItemCount());
        shadowOf(activity).clickMenuItem(R.id.menu_cancel_select_all);
        assertEquals(0, list.getCheckedItemCount());
    }

    @Test
    public void emptyFriendListFinishesAndLeavingAsksForSync() {
        TestData.reset("{}");
        ActivityController<UserListActivity> controller = Robolectric.buildActivity(UserListActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("好友列表空", shadowOf(dialog).getTitle());
        // The finish is posted rather than run at once, so the main looper has to be idled before
        // isFinishing turns true.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());

        // Running the activity through pause, stop and destroy makes it send a broadcast; the last
        // one sent carries the extra action=requestUserSync.
        controller.pause().stop().destroy();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("requestUserSync", sent.get(sent.size() - 1).getStringExtra("action"));
    }

    @Test
    public void whiteListRemovalTouchesTheEnergyListOnly() {
        // The lists are seeded before the activity is built, so the screen loads two energy
        // entries at creation.
        WhiteListUtil.addEnergyWhiteList(app, Arrays.asList("u1", "u3"));
        WhiteListUtil.addChickWhiteList(app, Collections.singletonList("u1"));
        EnergyWhiteListActivity activity = Robolectric.buildActivity(EnergyWhiteListActivity.class).setup().get();
        assertEquals(2, activity.getListAdapter().getCount());

        // Menu id 0 on this screen removes the user from the energy white list only; u1 stays on
        // the chick list.
        activity.onContextItemSelected(item(0, indexOf(activity.getListAdapter(), "u1")));
        assertEquals(Collections.singletonList("u3"), WhiteListUtil.getEnergyWhiteStringList(app));
        assertEquals(Collections.singletonList("u1"), WhiteListUtil.getChickWhiteStringList(app));
        assertEquals(1, activity.getListAdapter().getCount());

        // Position 0 is now u3, the only row left; menu id 1 opens that user with appId 60000002.
        activity.onContextItemSelected(item(1, 0));
        assertEquals("alipays://platformapi/startapp?appId=60000002&userId=u3",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Removing the last row leaves the adapter empty, and the list's empty view shows the hint
        // text.
        activity.onContextItemSelected(item(0, 0));
        assertEquals(0, activity.getListAdapter().getCount());
        assertEquals("能量白名单列表为空,请从好友列表添加!",
                ((TextView) activity.findViewById(android.R.id.empty)).getText().toString());
    }

    /**
     * Fills the latest dialog's EditText and presses its positive button, then idles the looper so
     * that any work posted by the click runs before the caller asserts.
     */
    private static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void waterListSettingsAndRemoval() throws Exception {
        // The user is stored before the screen starts, giving one row at position 0; the name is
        // null.
        WaterListUtil.addIntoWaterUserList(app, new WaterUser("u2", null));
        WaterActivity activity = Robolectric.buildActivity(WaterActivity.class).setup().get();
        assertEquals(1, activity.getListAdapter().getCount());

        activity.findViewById(R.id.water_count).performClick();
        // An input of 7 ends up stored as KEY_WATER_COUNT 3 and shown as "3次".
        answer("7");
        assertEquals(3, new JSONObject(TestData.config()).getInt("KEY_WATER_COUNT"));
        assertEquals("3次", ((TextView) activity.findViewById(R.id.water_count_label)).getText().toString());

        activity.findViewById(R.id.water_mode).performClick();
        // "0730" has no colon, so it is rejected with a format toast and KEY_WATER_PLAN is never
        // written; "07:30" is then stored and shown in the button text.
        answer("0730");
        assertEquals("请按格式设置  时:分", ShadowToast.getTextOfLatestToast());
        assertTrue(!new JSONObject(TestData.config()).has("KEY_WATER_PLAN"));
        activity.findViewById(R.id.water_mode).performClick();
        answer("07:30");
        assertEquals("07:30", new JSONObject(TestData.config()).getString("KEY_WATER_PLAN"));
        assertEquals("定时浇水(07:30)", ((TextView) activity.findViewById(R.id.water_mode)).getText().toString());

        // One click on the checkbox saves KEY_WATER_PLAN_SWITCH as true.
        activity.findViewById(R.id.cb_water_plan_switch).performClick();
        assertTrue(new JSONObject(TestData.config()).getBoolean("KEY_WATER_PLAN_SWITCH"));

        // Menu id 3 on the water screen removes the row's user from both the stored water list and
        // the adapter.
        activity.onContextItemSelected(item(3, 0));
        assertEquals(0, WaterListUtil.getWaterStringList(app).size());
        assertEquals(0, activity.getListAdapter().getCount());
    }
}
