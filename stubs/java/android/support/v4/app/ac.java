// Stand-in for the obfuscated support-v4 name ac: NavUtils with its short method names.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class ac {
    /** navigateUpTo */
    public static void b(Activity activity, Intent upIntent) {
        NavUtils.navigateUpTo(activity, upIntent);
    }
}
