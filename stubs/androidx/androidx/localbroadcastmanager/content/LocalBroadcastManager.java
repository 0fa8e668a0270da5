// Stand-in for androidx.localbroadcastmanager (an AAR no reachable registry serves): broadcasts
// inside the process, delivered on the main thread to the receivers whose filter matches.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Object[]> receivers = new ArrayList<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        // One per process: a new Application (a test's fresh process) gets a fresh one.
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) instance = new LocalBroadcastManager(app);
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(new Object[] {receiver, filter});
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.removeIf(entry -> entry[0] == receiver);
    }

    /** Posts the intent to every receiver registered for it; true when one matched. */
    public synchronized boolean sendBroadcast(Intent intent) {
        List<BroadcastReceiver> matched = new ArrayList<>();
        for (Object[] entry : receivers) {
            IntentFilter filter = (IntentFilter) entry[1];
            if (filter.match(appContext.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                matched.add((BroadcastReceiver) entry[0]);
            }
        }
        for (BroadcastReceiver r : matched) main.post(() -> r.onReceive(appContext, intent));
        return !matched.isEmpty();
    }
}
