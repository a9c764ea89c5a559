/*
 * Empty Activity subclass that app activities such as MainActivity extend.
 */
package z.houbin.em.energy.ui.base;

import android.app.Activity;

public class BaseActivity extends Activity {
}
