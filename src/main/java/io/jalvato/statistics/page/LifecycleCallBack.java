/*
 * Forwards Android activity and component callbacks to a LifecycleTracker. Only created, resumed
 * and destroyed activity events and trim-memory notifications are forwarded, and the other
 * callbacks are left empty. Each forward is wrapped in a catch of Throwable that only logs, so a
 * failure in tracking code never propagates into the host app's lifecycle dispatch.
 */
package io.jalvato.statistics.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import io.jalvato.internal.log.Logger;

@SuppressLint("NewApi")
class LifecycleCallBack implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private LifecycleTracker lifecycleTracker;

    public LifecycleCallBack(LifecycleTracker lifecycleTracker) {
        this.lifecycleTracker = lifecycleTracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        try {
            lifecycleTracker.onActivityCreated(activity, bundle);
        } catch (Throwable e) {
            Logger.wtf("Error occurred in onActivityCreated", e);
        }
    }

    /**
     * Started, paused, stopped and save-state callbacks are not used: the foreground is detected
     * from resumes and the background from onTrimMemory.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            lifecycleTracker.onActivityResumed(activity);
        } catch (Throwable e) {
            Logger.wtf("Error occurred in onActivityResumed", e);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            lifecycleTracker.onActivityDestroyed(activity);
        } catch (Throwable e) {
            Logger.wtf("Error occurred in onActivityDestroyed", e);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    /**
     * Every level is passed on; the tracker itself filters for TRIM_MEMORY_UI_HIDDEN.
     */
    @Override
    public void onTrimMemory(int level) {
        try {
            lifecycleTracker.onTrimMemory(level);
        } catch (Throwable e) {
            Logger.wtf("Error occurred in onTrimMemory", e);
        }
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }
}
