/*
 * Launches MainActivity under Robolectric, optionally seeding the .data settings file from -Ddata,
 * then walks the settings fragment's preference tree and prints each entry's title with the state
 * it shows. start finds the fragment that MainActivity placed in android.R.id.content and hands
 * its screen to print, which recurses into nested groups with a deeper indent.
 */
package z.houbin.em.energy.ui;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.TwoStatePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import z.houbin.em.energy.util.FileUtil;

/**
 * Starts the app as its launcher does and prints what the settings screen shows. With
 * -Ddata=FILE, that file is the .data settings file the screen starts from.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void start() throws Exception {
        String data = System.getProperty("data");
        if (data != null) {
            // Files.copy without a replace option throws when .data already exists in the energy
            // folder, so a repeat run with -Ddata needs that file gone first.
            Files.copy(new File(data).toPath(), new File(FileUtil.getEnergyDir(), ".data").toPath());
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() drives the activity through create, start and resume, so the fragment
        // MainActivity committed in onCreate is in place; the cast holds only if that fragment is
        // a PreferenceFragment.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        System.out.println("== " + activity.getTitle());
        print(fragment.getPreferenceScreen(), "");
    }

    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            String value = "";
            // Order matters here: check boxes and switches are TwoStatePreference and are tested
            // first, and only a preference with none of these types but an Intent prints the short
            // class name of the activity it opens.
            if (preference instanceof TwoStatePreference) {
                value = ((TwoStatePreference) preference).isChecked() ? "[x]" : "[ ]";
            } else if (preference instanceof ListPreference) {
                value = "= " + ((ListPreference) preference).getEntry();
            } else if (preference instanceof EditTextPreference) {
                value = "= " + ((EditTextPreference) preference).getText();
            } else if (preference.getIntent() != null) {
                value = "-> " + preference.getIntent().getComponent().getShortClassName();
            }
            System.out.println(indent + preference.getTitle() + " " + value);
            // Categories and nested screens are PreferenceGroups, so their children print two
            // spaces deeper than their title.
            if (preference instanceof PreferenceGroup) {
                print((PreferenceGroup) preference, indent + "  ");
            }
        }
    }
}
