package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx's LocalBroadcastManager, which no registry here serves as a jar: broadcasts
 * stay inside the process and reach, on the main thread, the receivers whose filter matches.
 */
public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

    private Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    /**
     * One instance per application; a new application (as in each test) gets a new one.
     */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Unlike androidx, which keeps its first instance for the life of the process, this stub
        // makes a new one whenever the application context changes.
        if (instance == null || instance.context != appContext) {
            instance = new LocalBroadcastManager(appContext);
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        registrations.add(new Registration(receiver, filter));
    }

    /**
     * Unregisters every filter of the receiver; a broadcast already on its way no longer reaches it.
     */
    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.receiver == receiver) {
                registration.dead = true;
                registrations.remove(i);
            }
        }
    }

    /**
     * Queues the intent for every matching receiver and returns whether there was one.
     */
    public synchronized boolean sendBroadcast(final Intent intent) {
        boolean matched = false;
        for (final Registration registration : registrations) {
            if (registration.filter.match(context.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                matched = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!registration.dead) {
                            registration.receiver.onReceive(context, intent);
                        }
                    }
                });
            }
        }
        return matched;
    }

    private static final class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;
        volatile boolean dead;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }
}
