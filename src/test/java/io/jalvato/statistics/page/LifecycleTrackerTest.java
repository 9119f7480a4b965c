/*
 * Drives activities and memory trims through Robolectric to check the session events
 * LifecycleTracker sends. The install is sent once, a background event only when the app stays
 * hidden past 800 ms, and a shutdown event after the activities end. Page views are named from
 * @Page or from the title, and none are sent for @DontTrack. With auto tracking disabled,
 * forwarding the callbacks by hand gives the same events.
 */
package io.jalvato.statistics.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentCallbacks2;

import io.jalvato.AppHarness;
import io.jalvato.Config;
import io.jalvato.JalvaTo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LifecycleTrackerTest extends AppHarness {

    @Page("Home")
    public static class HomeActivity extends Activity {
    }

    @DontTrack
    public static class SplashActivity extends Activity {
    }

    @After
    public void restoreAutoTracking() {
        // disableAutoLifecycleTracking sets this static flag, which would otherwise stay off for
        // the tests that follow.
        LifecycleTracker.autoLifecycleTracking = true;
    }

    private void installed() {
        // Waits for the install event and for Config to record it, so later steps run in a session
        // past the first.
        awaitEvent(9161);
        await("install recorded", () -> !Config.getInstance().isFirstTime());
    }

    @Test
    public void sessionSendsLaunchBackgroundAndShutdown() throws Exception {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        advance(800);
        installed();

        // back within 800 ms: no background event
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // Only 300 ms pass before the activity resumes, which is less than the 800 ms after which
        // the background event is sent.
        advance(300);
        first.pause().resume();
        advance(800);
        drain();
        assertTrue(events(9164).isEmpty());

        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        advance(800);
        JSONObject background = awaitEvent(9164);
        // The background event carries exActiveStatus 1 and the resumed activity's class name as
        // page.packageName.
        assertEquals(1, background.getJSONObject("eventData").getInt("exActiveStatus"));
        assertEquals(Activity.class.getName(),
                background.getJSONObject("eventData").getJSONObject("page").getString("packageName"));
        assertTrue(background.getBoolean("limitAppTracking"));

        first.pause().stop().destroy();
        advance(700);
        // The shutdown event carries exActiveStatus 2, and the session's end is stored as
        // lastSessionDate in the jalvato preferences.
        assertEquals(2, awaitEvent(9165).getJSONObject("eventData").getInt("exActiveStatus"));
        assertTrue(app.getSharedPreferences("jalvato", 0).getLong("lastSessionDate", 0) > 0);

        Robolectric.buildActivity(Activity.class).setup();
        advance(800);
        awaitEvent(9162);
        // A new session sends a launch but no second install.
        assertEquals(1, events(9161).size());
    }

    @Test
    public void manualLifecycleForwardingSendsTheSameEvents() {
        JalvaTo.getLifecycleTracker().unregisterActivityLifecycleHandler(app);
        LifecycleTracker.disableAutoLifecycleTracking();
        JalvaTo.init(app, "manual-app", "token");
        LifecycleTracker tracker = JalvaTo.getLifecycleTracker();
        // With auto tracking off, init registers no lifecycle callback.
        assertNull(tracker.callback);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        advance(800);
        drain();
        assertTrue(events(9161).isEmpty());

        tracker.onActivityCreated(controller.get(), null);
        tracker.onActivityResumed(controller.get());
        advance(800);
        installed();
        tracker.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        advance(800);
        awaitEvent(9164);
        tracker.onActivityDestroyed(controller.get());
        advance(700);
        awaitEvent(9165);
        // At least three, because the install, background and shutdown events were each awaited
        // and each went to this app's path.
        assertTrue(server.requests("/apps/manual-app/").size() >= 3);
    }

    @Test
    public void pageViewsNameTheirPageAndSkipDontTrack() throws Exception {
        JalvaTo.getLifecycleTracker().setPageTrackingEnabled(true);

        // an untracked activity alone neither starts a session nor is sent
        Robolectric.buildActivity(SplashActivity.class).setup();
        advance(800);
        drain();
        assertTrue(events(9161).isEmpty());
        assertTrue(events(9166).isEmpty());

        Robolectric.buildActivity(HomeActivity.class).setup();
        JSONObject home = awaitEvent(9166);
        assertEquals("Home", home.getJSONObject("eventData").getJSONObject("page").getString("name"));
        assertFalse(home.getBoolean("limitAppTracking"));

        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        await("second page view", () -> events(9166).size() == 2);
        // Without @Page, the page name is the activity's title.
        assertEquals(plain.getTitle().toString(),
                events(9166).get(1).getJSONObject("eventData").getJSONObject("page").getString("name"));
    }
}
