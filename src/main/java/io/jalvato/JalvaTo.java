package io.jalvato;

import android.content.Context;

import io.jalvato.deeplink.DeepLink;
import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.internal.tasks.JalvaToExecutor;
import io.jalvato.statistics.Tracker;
import io.jalvato.statistics.page.LifecycleTracker;
import io.jalvato.statistics.page.PageInfoRegistry;

/**
 * The SDK's entry point. init runs once, from Application.onCreate.
 */
public class JalvaTo {

    /**
     * The app name given to init; every API path carries it.
     */
    public static String appId;
    public static String appToken;

    private static Tracker tracker;
    private static LifecycleTracker lifecycleTracker;

    public static void init(final Context context, String appName, String appToken) {
        JalvaTo.appId = appName;
        JalvaTo.appToken = appToken;
        Config.init(context);

        PageInfoRegistry pageInfoRegistry = new PageInfoRegistry();
        lifecycleTracker = new LifecycleTracker(context, pageInfoRegistry);
        tracker = new Tracker(context, pageInfoRegistry, DeviceInfo.getInstance());
        lifecycleTracker.setTracker(tracker);
        tracker.setLifecycleTracker(lifecycleTracker);

        DeepLink.init(context);

        // Events wait for FETCHED, which this sets off the main thread.
        JalvaToExecutor.runSerialTask(new Runnable() {
            @Override
            public void run() {
                DeviceInfo.getInstance().fetch(context);
            }
        });
    }

    public static Tracker getTracker() {
        return tracker;
    }

    public static LifecycleTracker getLifecycleTracker() {
        return lifecycleTracker;
    }
}
