/*
 * Tests the settings screen of MainActivity. Each test writes a config with TestData.reset, builds
 * the activity and finds its PreferenceFragment in the content view. It then checks how stored
 * values show, how changes are saved and which screen each row opens. Changes go straight to
 * MainFragment.onPreferenceChange, so what gets saved is read back from the config file.
 */
package z.houbin.em.energy.ui;

import android.app.Activity;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import z.houbin.em.energy.data.TestData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private Activity activity;
    private PreferenceFragment fragment;

    private void start(String config) {
        TestData.reset(config);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment sits in android.R.id.content, so it is found by that id.
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private Intent click(String key) {
        // Clicks the row through the preference screen as a tap would, and returns the intent it
        // started, or null if none.
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        return shadowOf(activity).getNextStartedActivity();
    }

    private void change(String key, Object value) {
        ((MainFragment) fragment).onPreferenceChange(fragment.findPreference(key), value);
    }

    @Test
    public void settingsShowStoredValuesAndRowsOpenEachScreen() {
        // Shown values must come from the config, with the int mode shown as the list value "1".
        // Keys that are not set, such as the help switch and water feedback, show their defaults.
        start("{\"KEY_SWITCH_ENERGY\":false,\"KEY_CHECK_DELAY\":\"5\",\"KEY_COLLECT_MODE\":1,\"KEY_CHICK_NOTIFY_MY_FARM\":true}");
        assertFalse(((TwoStatePreference) fragment.findPreference("p_collect_switch")).isChecked());
        assertTrue(((TwoStatePreference) fragment.findPreference("p_help_switch")).isChecked());
        assertTrue(((TwoStatePreference) fragment.findPreference("p_notify_my_farm")).isChecked());
        assertEquals("5", ((EditTextPreference) fragment.findPreference("p_check_delay")).getText());
        assertEquals("1", ((ListPreference) fragment.findPreference("p_collect_mode")).getValue());
        assertEquals("0", ((ListPreference) fragment.findPreference("p_water_feedback")).getValue());

        // Each row must start its activity in the ui package, and that activity must build from
        // the intent without failing.
        String[][] rows = {{"p_help", "HelpActivity"}, {"p_users", "UserListActivity"},
                {"p_history", "ant.EnergyHistoryActivity"}, {"p_white_list", "ant.EnergyWhiteListActivity"},
                {"p_water", "ant.WaterActivity"}};
        for (String[] row : rows) {
            Intent intent = click(row[0]);
            assertEquals("z.houbin.em.energy.ui." + row[1], intent.getComponent().getClassName());
            assertEquals(intent.getComponent().getClassName(),
                    Robolectric.buildActivity(classOf(intent), intent).setup().get().getClass().getName());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void changeIsSavedOnlyWithKeyDo() throws Exception {
        // With KEY_DO true each change is written back at once, and the list value "1" is stored
        // as the int 1.
        start("{\"KEY_DO\":true}");
        change("p_collect_switch", false);
        change("p_collect_mode", "1");
        JSONObject saved = new JSONObject(TestData.config());
        assertFalse(saved.getBoolean("KEY_SWITCH_ENERGY"));
        assertEquals(1, saved.getInt("KEY_COLLECT_MODE"));

        // With KEY_DO false the change is not written to the config.
        start("{\"KEY_DO\":false}");
        change("p_collect_switch", false);
        assertFalse(new JSONObject(TestData.config()).has("KEY_SWITCH_ENERGY"));
    }

    @Test
    public void checkDelayRules() throws Exception {
        start("{\"KEY_DO\":true}");
        // An empty delay saves the default 2 with no toast. A delay of 0 is raised to 1 and a
        // toast says a restart is needed. Text that is not a number is refused: the call returns
        // false and 1 stays stored.
        change("p_check_delay", "");
        assertEquals("2", new JSONObject(TestData.config()).getString("KEY_CHECK_DELAY"));
        assertNull(ShadowToast.getTextOfLatestToast());
        change("p_check_delay", "0");
        assertEquals("1", new JSONObject(TestData.config()).getString("KEY_CHECK_DELAY"));
        assertEquals("检测时间发生改变,需要强停支付宝或者重启才会生效", ShadowToast.getTextOfLatestToast());
        assertFalse(((MainFragment) fragment).onPreferenceChange(fragment.findPreference("p_check_delay"), "abc"));
        assertEquals("1", new JSONObject(TestData.config()).getString("KEY_CHECK_DELAY"));
    }

    @Test
    public void gotoRowsOpenAlipay() {
        // Two rows open mini apps by id through the alipays scheme; the third starts Alipay's
        // login activity by class name.
        start("{}");
        assertEquals("alipays://platformapi/startapp?appId=60000002", click("p_goto_ant").getDataString());
        assertEquals("alipays://platformapi/startapp?appId=66666674", click("p_goto_m").getDataString());
        assertEquals("com.eg.android.AlipayGphone.AlipayLogin", click("p_goto_alipay").getComponent().getClassName());
    }
}
