/*
 * Settings screen built from pref_general that copies each preference into Config2 under a key of
 * its own. load() puts the stored values, or defaults, into the widgets and registers this
 * fragment as their change listener. onPreferenceChange then converts each new value and writes it
 * back, calling save() only when the KEY_DO flag is true. Three link preferences open outside apps
 * through onPreferenceClick.
 */
package z.houbin.em.energy.ui;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.widget.Toast;

import z.houbin.em.energy.R;
import z.houbin.em.energy.config.Config2;
import z.houbin.em.energy.util.Intents;

/**
 * 设置页
 */
public class MainFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
                                                                Preference.OnPreferenceClickListener {

  /**
   * Only load() assigns these fields; it uses them to set each widget's starting state and attach
   * the listener.
   */
  private SwitchPreference collectSwitch, chickFeedSwitch, notifyChick;

  private ListPreference waterFeedBack, collectMode;

  private CheckBoxPreference collectSelf, helpCollect, toast, autoLaunch, notifyMyChick;

  private EditTextPreference checkDelay;


  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The preferences must be inflated before load(), which looks each one up by key and casts it
    // to its widget type. A missing key or a mismatched type makes load() fail.
    addPreferencesFromResource(R.xml.pref_general);

    load();

    // Only these three link items get the click listener, and they are not kept in fields.
    findPreference("p_goto_ant").setOnPreferenceClickListener(this);
    findPreference("p_goto_alipay").setOnPreferenceClickListener(this);
    findPreference("p_goto_m").setOnPreferenceClickListener(this);
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object o) {
    // Each case maps a preference key to a Config2 key. List values arrive as strings and are
    // parsed to int. Checkboxes and switches arrive as Boolean objects whose toString is parsed
    // back. Keys without a case store nothing.
    Config2 config = Config2.get();
    switch (preference.getKey()) {

      case "p_water_feedback":
        // Nothing catches NumberFormatException in this case, so the list's entry values must be
        // numeric strings.
        config.set("KEY_WATER_FEED_BACK", Integer.parseInt(o.toString()));
        break;
      case "p_collect_self":
        // The Config2 key is spelled KET_ here and in load(); both spellings must match for this
        // setting to round-trip.
        config.set("KET_COLLECT_SELF", Boolean.parseBoolean(o.toString()));
        break;
      case "p_help_switch":
        config.set("KEY_HELP_COLLECT", Boolean.parseBoolean(o.toString()));
        break;
      case "p_toast_switch":
        config.set("KEY_TOAST", Boolean.parseBoolean(o.toString()));
        break;
      case "p_launch_ant":
        config.set("KEY_AUTO_LAUNCH_ANT", Boolean.parseBoolean(o.toString()));
        break;
      case "p_collect_switch":
        config.set("KEY_SWITCH_ENERGY", Boolean.parseBoolean(o.toString()));
        break;
      case "p_chick_feed":
        config.set("KEY_CHICK_FEED", Boolean.parseBoolean(o.toString()));
        break;
      case "p_chick_notify":
        config.set("KEY_CHICK_NOTIFY", Boolean.parseBoolean(o.toString()));
        break;
      case "p_notify_my_farm":
        config.set("KEY_CHICK_NOTIFY_MY_FARM", Boolean.parseBoolean(o.toString()));
        break;
      case "p_collect_mode":
        config.set("KEY_COLLECT_MODE", Integer.parseInt(o.toString()));
        break;
      case "p_check_delay":
        // Kept as a string, unlike the other settings. Empty input becomes "2", and "0" or "-3"
        // becomes "1". Non-numeric or too large text is refused and the stored value stays.
        String value = o.toString();
        if (value.length() == 0) {
          value = "2";
        }
        int intValue;
        try {
          intValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
          return false;
        }
        if (intValue < 1) {
          value = "1";
        }
        // The stored string is compared with the accepted one as text. With "2" stored and "02"
        // typed, parseInt gives 2, which is not below 1, so "02" is stored and the restart toast
        // appears even though the number is unchanged.
        String current = config.get("KEY_CHECK_DELAY", "2");
        config.set("KEY_CHECK_DELAY", value);
        if (!current.equals(value)) {
          Toast.makeText(getActivity(), "检测时间发生改变,需要强停支付宝或者重启才会生效", Toast.LENGTH_LONG).show();
        }
        break;
    }
    // When KEY_DO is false, the new value is set but save() is not called. Returning true lets the
    // preference keep the new value.
    if (config.get("KEY_DO", false)) {
      config.save();
    }
    return true;
  }

  public void load() {
    Config2 config = Config2.get();
    collectSwitch = (SwitchPreference) findPreference("p_collect_switch");
    collectSwitch.setChecked(config.get("KEY_SWITCH_ENERGY", true));
    collectSwitch.setOnPreferenceChangeListener(this);

    waterFeedBack = (ListPreference) findPreference("p_water_feedback");
    // The stored int is used as an index into the list entries, while onPreferenceChange stores
    // the parsed entry value. The setting round-trips only when each entry's value string equals
    // its position, for example "1" at index 1.
    waterFeedBack.setValueIndex(config.get("KEY_WATER_FEED_BACK", 0));
    waterFeedBack.setOnPreferenceChangeListener(this);

    collectSelf = (CheckBoxPreference) findPreference("p_collect_self");
    collectSelf.setChecked(config.get("KET_COLLECT_SELF", true));
    collectSelf.setOnPreferenceChangeListener(this);

    helpCollect = (CheckBoxPreference) findPreference("p_help_switch");
    helpCollect.setChecked(config.get("KEY_HELP_COLLECT", true));
    helpCollect.setOnPreferenceChangeListener(this);

    toast = (CheckBoxPreference) findPreference("p_toast_switch");
    toast.setChecked(config.get("KEY_TOAST", true));
    toast.setOnPreferenceChangeListener(this);

    autoLaunch = (CheckBoxPreference) findPreference("p_launch_ant");
    autoLaunch.setChecked(config.get("KEY_AUTO_LAUNCH_ANT", true));
    autoLaunch.setOnPreferenceChangeListener(this);

    chickFeedSwitch = (SwitchPreference) findPreference("p_chick_feed");
    chickFeedSwitch.setChecked(config.get("KEY_CHICK_FEED", true));
    chickFeedSwitch.setOnPreferenceChangeListener(this);

    notifyChick = (SwitchPreference) findPreference("p_chick_notify");
    notifyChick.setChecked(config.get("KEY_CHICK_NOTIFY", true));
    notifyChick.setOnPreferenceChangeListener(this);

    notifyMyChick = (CheckBoxPreference) findPreference("p_notify_my_farm");
    notifyMyChick.setOnPreferenceChangeListener(this);
    // For this checkbox and the delay field, the listener is attached before the value is set.
    // Setting values in code with setChecked and setText does not go through the change listener,
    // so this order writes nothing back.
    notifyMyChick.setChecked(config.get("KEY_CHICK_NOTIFY_MY_FARM", false));

    checkDelay = (EditTextPreference) findPreference("p_check_delay");
    checkDelay.setOnPreferenceChangeListener(this);
    // The delay is read as a string with default "2", the same form onPreferenceChange stores it
    // in.
    checkDelay.setText(config.get("KEY_CHECK_DELAY", "2"));

    collectMode = (ListPreference) findPreference("p_collect_mode");
    collectMode.setValueIndex(config.get("KEY_COLLECT_MODE", 0));
    collectMode.setOnPreferenceChangeListener(this);
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    switch (preference.getKey()) {
      case "p_goto_ant":
        Intents.startApp(getActivity(), "60000002");
        Intent intent =new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("alipays://platformapi/startapp?appId=60000002"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        break;
      case "p_goto_alipay":
        intent = new Intent(Intent.ACTION_VIEW);
        // Targets an explicit component in the Alipay package. If that package or activity is
        // missing, startActivity throws ActivityNotFoundException, which is caught and shown as a
        // toast.
        intent.setComponent(new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        try {
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          Toast.makeText(getActivity(), "未安装支付宝", Toast.LENGTH_SHORT).show();
        }
        break;
      case "p_goto_m":
        Intents.startApp(getActivity(), "66666674");
        break;
    }
    // Returning false in every case tells the preference framework the click was not handled, so
    // any intent attached to the preference itself can still be started.
    return false;
  }


}
