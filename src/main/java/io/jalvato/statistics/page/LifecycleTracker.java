/*
 * Turns activity lifecycle calls into changes of a Session state machine and sends events when it
 * changes state. Created and destroyed trackable activities adjust the session's activity count.
 * Resumes mark the foreground and may send a page view, and UI-hidden trim calls start the move to
 * background. Session observers send an install or launch event on START, a background event on
 * INACTIVE and a shutdown event on OFF. setTracker must be called before any of these transitions
 * fire, because the observers call methods on the tracker field.
 */
package io.jalvato.statistics.page;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;

import io.jalvato.Config;
import io.jalvato.internal.StateOwner;
import io.jalvato.internal.log.Logger;
import io.jalvato.internal.tasks.JalvaToExecutor;
import io.jalvato.statistics.DeepLinkStatus;
import io.jalvato.statistics.Installer;
import io.jalvato.statistics.Tracker;
import io.jalvato.statistics.events.AppShutdownEvent;
import io.jalvato.statistics.events.BackgroundEvent;
import io.jalvato.statistics.events.LaunchEvent;
import io.jalvato.statistics.events.PageViewEvent;

public class LifecycleTracker {

    /**
     * Static and read only in the constructor, so disableAutoLifecycleTracking takes effect only
     * if called before a LifecycleTracker is created.
     */
    static boolean autoLifecycleTracking = true;

    private PageInfoRegistry pageInfoRegistry;
    private Tracker tracker;
    private Session session = new Session();
    /**
     * Off by default, so no PageViewEvent is sent until setPageTrackingEnabled(true) is called.
     */
    private boolean pageTrackingEnabled = false;
    LifecycleCallBack callback;

    public LifecycleTracker(Context context, PageInfoRegistry pageInfoRegistry) {
        this.pageInfoRegistry = pageInfoRegistry;

        if (autoLifecycleTracking) {
            registerActivityLifecycleHandler(context);
        }

        // Runs whether or not auto tracking is on, so callers who invoke the onActivity methods by
        // hand still get session events.
        observeSession(context);
    }

    /**
     * Disable automatic lifecycle tracking. (onActivityCreated, onActivityResumed, etc...)
     */
    public static void disableAutoLifecycleTracking() {
        autoLifecycleTracking = false;
    }

    private void registerActivityLifecycleHandler(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            callback = new LifecycleCallBack(this);
            // Registered on the Application so the callbacks cover every activity, not only the
            // context that was passed in.
            Application application = (Application) context.getApplicationContext();
            application.registerComponentCallbacks(callback);
            application.registerActivityLifecycleCallbacks(callback);
        } else {
            // Nothing is registered on these platforms; the lifecycle methods must then be called
            // by hand.
            Logger.e("You're running lower than Android 4.0; but automatic lifecycle tracking is enabled. " +
                    "you need to disable it and do it manually.\n" +
                    "For details, see https://docs.example/ko/advance/2-5-3.html");
        }
    }

    private void observeSession(final Context context) {
        session.observe(AppActiveState.START, new StateOwner.Callback() {
            @Override
            public void call() {
                // Runs 800 ms after START: on a first launch Installer.install runs instead of a
                // LaunchEvent, and the deep-link status is cleared only on later launches, after
                // the launch event is handed to send.
                JalvaToExecutor.runAfterTime(800, new Runnable() {
                    @Override
                    public void run() {
                        if (Config.getInstance().isFirstTime()) {
                            Installer.install(context);
                        } else {
                            tracker.send(new LaunchEvent());
                            DeepLinkStatus.getInstance().clear();
                        }
                    }
                });
            }
        });

        session.observe(AppActiveState.INACTIVE, new StateOwner.Callback() {
            @Override
            public void call() {
                tracker.send(new BackgroundEvent());
            }
        });

        session.observe(AppActiveState.OFF, new StateOwner.Callback() {
            @Override
            public void call() {
                Logger.i("App is shutting down.");
                tracker.send(new AppShutdownEvent());
            }
        });
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Registered before the trackable check, so the registry knows every created activity,
        // while only trackable ones count toward the session.
        pageInfoRegistry.register(activity);

        if (pageInfoRegistry.isTrackable(activity)) {
            session.addActivity(activity);
        }
    }

    public void onActivityResumed(Activity activity) {
        // mark foreground before checking trackable.
        session.activityResumed();

        // A page view needs the resumed activity's class to differ from the current page's; e.g.
        // returning from the background to the same activity sends none.
        if (!activity.getClass().getName().equals(pageInfoRegistry.currentPageInfo.getComponentName())) {
            // activity page view
            pageInfoRegistry.setCurrentPage(activity);
            if (isPageTrackingEnabled() && pageInfoRegistry.isTrackable(activity)) {
                tracker.send(new PageViewEvent());
            }
        }
    }

    public void onActivityDestroyed(Activity activity) {
        // Uses the same trackable test as onActivityCreated so that additions and removals to the
        // session count pair up.
        if (pageInfoRegistry.isTrackable(activity)) {
            session.removeActivity(activity);
        }
    }

    public void onTrimMemory(int level) {
        // Only TRIM_MEMORY_UI_HIDDEN starts the move to background; other levels are ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            session.background();
        }
    }

    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    public void setPageTrackingEnabled(boolean pageTrackingEnabled) {
        this.pageTrackingEnabled = pageTrackingEnabled;
    }

    public boolean isPageTrackingEnabled() {
        return pageTrackingEnabled;
    }

    /**
     * The value is the status number from AppActiveState, so a previous START or ACTIVE both
     * report 1.
     */
    public int getPreviousSessionStatus() {
        // Returns the number of the state before the current one.
        return session.getPreviousState().state;
    }

    @VisibleForTesting
    public void unregisterActivityLifecycleHandler(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Application application = (Application) context.getApplicationContext();
            // Undoes both registrations made in registerActivityLifecycleHandler.
            application.unregisterActivityLifecycleCallbacks(callback);
            application.unregisterComponentCallbacks(callback);
        }
    }
}
