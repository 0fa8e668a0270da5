// Stand-in for androidx.core (an AAR no reachable registry serves): the members the code calls,
// handing on to the Android framework.
package androidx.core.app;

import android.content.Context;

public final class ActivityCompat {
    private ActivityCompat() {}

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
