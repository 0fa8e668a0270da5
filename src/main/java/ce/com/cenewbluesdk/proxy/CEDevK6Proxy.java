package ce.com.cenewbluesdk.proxy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import ce.com.cenewbluesdk.proxy.k6AnalysisDevData.K6RcvDataManager;

/**
 * Carries each result to its listeners: a processor wraps it with its key in a Message, and the
 * main-looper handler hands it to the receive manager's listeners for that key.
 */
public class CEDevK6Proxy {
    private static final String TAG = "CEDevK6Proxy";
    private final Handler handler;
    private K6RcvDataManager rcvDataManager;
    private String devVersion;

    public CEDevK6Proxy() {
        handler = new Handler(Looper.getMainLooper(), msg -> {
            Pair<?, ?> p = (Pair<?, ?>) msg.obj;
            if (rcvDataManager != null) {
                rcvDataManager.deliver((String) p.first, p.second);
            }
            return true;
        });
    }

    public void setRcvDataManager(K6RcvDataManager rcvDataManager) {
        this.rcvDataManager = rcvDataManager;
    }

    public Message createMessage(String key, Object data) {
        return handler.obtainMessage(0, new Pair<>(key, data));
    }

    public void sendMeg(Message message) {
        handler.sendMessage(message);
    }

    public Handler getHandler() {
        return handler;
    }

    public void setDevVersion(String devVersion) {
        this.devVersion = devVersion;
    }

    public static void lge(String msg) {
        Log.e(TAG, msg);
    }
}
