// Stand-in for u12b.ueduec.bi: a hook that a modified build injected into MainActivityNew.onCreate.
// No artifact of it exists; the stand-in does nothing, so the activity starts as it would without it.
package u12b.ueduec;

import android.app.Activity;

public class bi {
    public static void b(Activity activity) {
    }
}
