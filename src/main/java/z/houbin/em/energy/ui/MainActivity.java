/*
 * Launcher activity that shows MainFragment as its whole content.
 */
package z.houbin.em.energy.ui;

import android.os.Bundle;

import z.houbin.em.energy.ui.base.BaseActivity;

/**
 * The launcher: shows the settings.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on re-creation, where the fragment manager restores the existing fragment;
        // adding again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new MainFragment()).commit();
        }
    }
}
