package com.lanriren.ble.base.bluetooth.queue;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

/**
 * The GATT operation queue: one write / read / descriptor write at a time, the next one posted (never run inside
 * the previous operation's callback). An operation that gets no callback within {@link #TIMEOUT_MS} is given up.
 */
public final class BleThreadManager {
    public static final long TIMEOUT_MS = 3000;
    private static final BleThreadManager INSTANCE = new BleThreadManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<Operation> queue = new ArrayDeque<>();
    private final Runnable watchdog = this::done;
    private boolean busy;

    /** One GATT call; false when it could not be started (then no callback will come). */
    public interface Operation {
        boolean run();
    }

    public static BleThreadManager getInstance() {
        return INSTANCE;
    }

    public void add(Operation operation) {
        synchronized (this) {
            queue.add(operation);
            if (busy) {
                return;
            }
        }
        handler.post(this::next);
    }

    private void next() {
        Operation op;
        synchronized (this) {
            if (busy || (op = queue.poll()) == null) {
                return;
            }
            busy = true;
        }
        handler.postDelayed(watchdog, TIMEOUT_MS);
        boolean started;
        try {
            started = op.run();
        } catch (RuntimeException e) {
            started = false;
        }
        if (!started) {
            done();
        }
    }

    /** The running operation finished (its callback came, or it failed): start the next one. */
    public void done() {
        handler.removeCallbacks(watchdog);
        synchronized (this) {
            busy = false;
        }
        handler.post(this::next);
    }

    /** Drops every queued operation (a new link starts empty). */
    public void clean() {
        handler.removeCallbacks(watchdog);
        synchronized (this) {
            queue.clear();
            busy = false;
        }
    }
}
