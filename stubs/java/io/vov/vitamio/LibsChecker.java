// Stand-in for Vitamio's LibsChecker: the native decoder libraries are not rebuilt here, so the
// check reports them present and the player falls back on the platform VideoView.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    public static boolean checkVitamioLibs(Activity context) {
        return true;
    }
}
