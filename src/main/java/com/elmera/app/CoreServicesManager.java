package com.elmera.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elmera.app.realm.TransactionExecutor;
import com.elmera.app.services.BackgroundWorker;

/**
 * Holds the process-wide worker and transaction executor, and runs the foreground polling loop.
 */
public class CoreServicesManager {
    private static final String TAG = "CoreServicesManager";

    /**
     * Created lazily under the class lock and kept for the life of the process.
     */
    private static BackgroundWorker backgroundWorker;
    private static TransactionExecutor transactionExecutor;
    private static Handler foregroundHandler;
    private static Runnable foregroundRunnable;

    public static synchronized BackgroundWorker getBackgroundWorker() {
        if (backgroundWorker == null) {
            backgroundWorker = new BackgroundWorker();
        }
        return backgroundWorker;
    }

    public static synchronized TransactionExecutor getTransactionExecutor(Context context) {
        if (transactionExecutor == null) {
            // Keeps the application context, so the first caller's activity is not held. Contexts
            // from later calls are ignored.
            transactionExecutor = new TransactionExecutor(context.getApplicationContext());
        }
        return transactionExecutor;
    }

    /**
     * Polls events now and then every FOREGROUND_WORKER_INTERVAL, as BackgroundWorker.fetchEvents
     * reposts the runnable. A second start replaces the running loop.
     */
    public static synchronized void startForegroundWorker(final Context context) {
        stopForegroundWorker();
        // The loop captures its own handler, so reposts still reach it after the static field is
        // cleared.
        final Handler handler = new Handler(Looper.getMainLooper());
        foregroundHandler = handler;
        foregroundRunnable = new Runnable() {
            @Override
            public void run() {
                // A fetch answered after a stop reposts the old runnable; it ends here.
                if (foregroundRunnable != this) {
                    return;
                }
                getBackgroundWorker().fetchEvents(context, handler, this);
            }
        };
        handler.post(foregroundRunnable);
        Log.d(TAG, "foreground worker started");
    }

    public static synchronized void stopForegroundWorker() {
        if (foregroundHandler != null) {
            // Drops only a pending post; a fetch already under way ends at the runnable's identity
            // check.
            foregroundHandler.removeCallbacks(foregroundRunnable);
            Log.d(TAG, "foreground worker stopped");
        }
        foregroundHandler = null;
        foregroundRunnable = null;
    }

    /**
     * Cancels only the scheduled work. The foreground loop keeps running until
     * stopForegroundWorker.
     */
    public static void stopBackgroundWorker(Context context) {
        getBackgroundWorker().cancelSchedules(context);
    }
}
