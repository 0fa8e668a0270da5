// Stand-in for androidx.core (an AAR no reachable registry serves): the members the code calls,
// handing on to the Android framework.
package androidx.core.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class ContextCompat {
    public static final int RECEIVER_EXPORTED = Context.RECEIVER_EXPORTED;

    private ContextCompat() {}

    public static Intent registerReceiver(Context context, BroadcastReceiver receiver,
                                          IntentFilter filter, int flags) {
        return context.registerReceiver(receiver, filter, flags);
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
