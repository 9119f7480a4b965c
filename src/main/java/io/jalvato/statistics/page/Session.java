/*
 * Tracks whether the app session is running, as an AppActiveState machine driven by
 * LifecycleTracker. The first added activity starts the session (START). The count of live tracked
 * activities decides when it ends: OFF is set 700 ms after the count reaches zero unless an
 * activity is added first. Separately, a resume moves the session to ACTIVE, and background()
 * moves it to INACTIVE 800 ms later if the app is still not in the foreground.
 */
package io.jalvato.statistics.page;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import io.jalvato.Config;
import io.jalvato.internal.StateOwner;
import io.jalvato.internal.log.Logger;
import io.jalvato.internal.tasks.JalvaToExecutor;

class Session extends StateOwner<AppActiveState> {
    private static final int INACTIVE_TIMEOUT = 800;
    private static final int OFF_TIMEOUT = 700;

    boolean started = false;
    boolean isOnForeground = false;

    /**
     * Number of tracked activities currently alive; addActivity increments it and removeActivity
     * decrements it.
     */
    private int createdCounter = 0;
    /**
     * new Handler() binds to the Looper of the thread that constructs the Session, so it must be
     * built on a thread that has one.
     */
    private Handler handler = new Handler();
    private Runnable delayedCloseRunnable = new Runnable() {
        @Override
        public void run() {
            closeSessionIfNeeded();
        }
    };

    public Session() {
        // Starts OFF, the same state closeSessionIfNeeded returns to, so a fresh session and a
        // closed one look alike.
        previousState = AppActiveState.OFF;
        currentState = AppActiveState.OFF;
    }

    private void start(Context context) {
        Logger.v("Started launch session.");
        started = true;
        setState(AppActiveState.START);
    }

    public void addActivity(Activity activity) {
        if (!started) {
            start(activity);
        }
        createdCounter++;

        // When the count climbs back to 1, any pending close is cancelled; e.g. destroying the
        // last activity and creating a new one within 700 ms keeps the session open.
        if (createdCounter == 1) {
            handler.removeCallbacks(delayedCloseRunnable);
        }

        Logger.i("Activity Added : %s (count=%d)", activity.getClass().getSimpleName(), createdCounter);
    }

    public void removeActivity(Activity activity) {
        createdCounter--;

        if (createdCounter == 0) {
            handler.postDelayed(delayedCloseRunnable, OFF_TIMEOUT);
        }

        Logger.i("Activity Removed : %s (count=%d)", activity.getClass().getSimpleName(), createdCounter);
    }

    public void activityResumed() {
        if (!isOnForeground) {
            isOnForeground = true;
            setState(AppActiveState.ACTIVE);
            Logger.v("App is on foreground.");
        }
    }

    public void background() {
        if (isOnForeground) {
            isOnForeground = false;
            // INACTIVE is set 800 ms later unless the session is OFF or back on the foreground
            // by then.
            JalvaToExecutor.runAfterTime(INACTIVE_TIMEOUT, new Runnable() {
                @Override
                public void run() {
                    if (!isOnForeground && getState() != AppActiveState.OFF) {
                        setState(AppActiveState.INACTIVE);
                        Logger.v("App is on background.");
                    }
                }
            });
        }
    }

    private void closeSessionIfNeeded() {
        // Rechecked because an activity may have been added after the close was posted; resetting
        // started lets the next addActivity emit START again.
        if (createdCounter == 0) {
            started = false;
            setState(AppActiveState.OFF);
            Config.getInstance().updateLastSessionDate();
        }
    }
}
