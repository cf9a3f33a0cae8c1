// Stand-in for the support library's local broadcast manager (shrunk name k): broadcasts within the app, delivered on the main thread.
package android.support.v4.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class k {
    private static k instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    private k(Context context) {
        this.context = context;
    }

    public static synchronized k a(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new k(app);
        }
        return instance;
    }

    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            receivers.put(receiver, filter);
        }
    }

    public void a(BroadcastReceiver receiver) {
        synchronized (receivers) {
            receivers.remove(receiver);
        }
    }

    public boolean a(final Intent intent) {
        final List<BroadcastReceiver> matched = new ArrayList<>();
        synchronized (receivers) {
            for (Map.Entry<BroadcastReceiver, IntentFilter> e : receivers.entrySet()) {
                if (e.getValue().match(context.getContentResolver(), intent, false, "k") >= 0) {
                    matched.add(e.getKey());
                }
            }
        }
        if (matched.isEmpty()) return false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : matched) {
                    synchronized (receivers) {
                        if (!receivers.containsKey(receiver)) continue;
                    }
                    receiver.onReceive(context, intent);
                }
            }
        });
        return true;
    }
}
