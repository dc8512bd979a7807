// Stand-in for the support library's ActionBarActivity (not served by any registry in a version
// that still holds it): a plain Activity, whose platform action bar does the work here.
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
}
