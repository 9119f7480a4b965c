package io.jalvato.internal.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background work one task at a time, and its delayed work on the main thread.
 */
public class JalvaToExecutor {

    private static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Tasks run in the order given, on one background thread.
     */
    public static void runSerialTask(Runnable task) {
        serialExecutor.execute(task);
    }

    public static void runAfterTime(long millis, Runnable task) {
        mainHandler.postDelayed(task, millis);
    }
}
