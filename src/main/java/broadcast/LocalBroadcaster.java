/*
 * Keeps an in-process map from each registered receiver to its filter and delivers intents by
 * action match alone. sendBroadcast never calls receivers directly: it posts one task to the main
 * looper, and that task walks the map when it runs. Delivery therefore always happens after the
 * caller has returned, and it sees the registrations current at that moment.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Broadcasts inside the app's process: an intent reaches, on the main thread, each receiver whose
 * filter holds its action.
 */
public class LocalBroadcaster {
    private static LocalBroadcaster instance;
    private final Context context;
    /**
     * ConcurrentHashMap lets receivers register or leave from any thread while the main thread
     * iterates; registering the same receiver twice keeps only the newer filter.
     */
    private final Map<BroadcastReceiver, IntentFilter> receivers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LocalBroadcaster(Context context) {
        this.context = context;
    }

    // One broadcaster per application.
    public static synchronized LocalBroadcaster getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the broadcaster, and receivers registered with
        // the old one are not carried over.
        if (instance == null || instance.context != app) {
            instance = new LocalBroadcaster(app);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public void sendBroadcast(Intent intent) {
        // The intent is matched against the filters only when this task runs, not when it is sent.
        mainHandler.post(() -> {
            for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
                if (entry.getValue().hasAction(intent.getAction())) {
                    entry.getKey().onReceive(context, intent);
                }
            }
        });
    }
}
