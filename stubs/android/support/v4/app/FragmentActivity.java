/*
 * Stand-in for android.support.v4.app.FragmentActivity (Android support library, not served here):
 * ParametreFragment only extends it and hosts a platform android.app.Fragment, so a plain
 * android.app.Activity is enough.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
