/*
 * Tests deep link tracking and routing in the running app. The first test hands intents to the
 * tracker directly. It checks that a link before the install is recorded goes out as category 9163
 * with the system install time, that later links go out as LaunchEvent's 9162, and that a plain
 * link is dropped once only jalvato links are tracked. The second test registers routes from an
 * annotated manifest activity and by hand. It then opens links through DeepLinkActivity and checks
 * the started intent, the default handler and a filter that consumes the link.
 */
package io.jalvato.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import io.jalvato.AppHarness;
import io.jalvato.Config;
import io.jalvato.DeepLinkActivity;
import io.jalvato.JalvaTo;
import io.jalvato.statistics.Tracker;
import io.jalvato.statistics.events.DeepLinkLaunchEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DeepLinkTest extends AppHarness {

    @Route("/items/{{item}}")
    public static class ItemActivity extends Activity {
    }

    public static class UserActivity extends Activity {
    }

    /**
     * The switch is static, so it would stay on for later tests in the same process unless it is
     * reset here.
     */
    @After
    public void trackEveryLink() {
        DeepLinkLaunchEvent.trackJalvatoLinkOnly = false;
    }

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    private Intent open(String link) {
        Robolectric.buildActivity(DeepLinkActivity.class, view(link)).setup();
        // setup runs onCreate, which routes the link and finishes. The next started activity is
        // the routed intent, or null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launchesAreTrackedAsFirstRunThenLater() throws Exception {
        Tracker tracker = JalvaTo.getTracker();
        tracker.onNewIntent(view("pentacle://first"));
        JSONObject first = awaitEvent(9163).getJSONObject("eventData");
        assertEquals("pentacle://first", first.getString("deeplink"));
        assertTrue(first.has("systemInstallTimestamp"));

        // From here isFirstTime is false, so the next link goes out as 9162 instead of 9163.
        Config.getInstance().recordInstall();
        tracker.onNewIntent(view("pentacle://later"));
        assertEquals("pentacle://later", awaitEvent(9162).getJSONObject("eventData").getString("deeplink"));

        DeepLink.trackJalvatoLinkOnly();
        tracker.onNewIntent(view("pentacle://plain"));
        tracker.onNewIntent(view("pentacle://ad?jalvato=1"));
        // Exactly two 9162 events means the plain link was not sent, so the second event must be
        // the jalvato link.
        await("jalvato link", () -> events(9162).size() == 2);
        assertEquals("pentacle://ad?jalvato=1",
                events(9162).get(1).getJSONObject("eventData").getString("deeplink"));
    }

    @Test
    public void linksOpenedInDeepLinkActivityAreRouted() {
        // an annotated activity declared in the manifest becomes a route
        ActivityInfo item = new ActivityInfo();
        item.name = ItemActivity.class.getName();
        item.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(item);
        // Initialised again once ItemActivity is in the package manager, so that its @Route is
        // registered.
        DeepLink.init(app);

        Router router = DeepLink.getRouter();
        router.addRoute("/users/{{id}}", UserActivity.class);
        final List<String> defaulted = new ArrayList<>();
        router.setDefaultHandler((DeepLink.Handler) (context, link) -> defaulted.add(link.toString()));

        Intent user = open("pentacle://app/users/42?tab=posts");
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        // The id comes from the path rule and the tab from the query, both as string extras.
        assertEquals("42", user.getStringExtra("id"));
        assertEquals("posts", user.getStringExtra("tab"));
        assertEquals("pentacle://app/users/42?tab=posts", user.getDataString());

        Intent itemIntent = open("pentacle://app/items/7");
        assertEquals(ItemActivity.class.getName(), itemIntent.getComponent().getClassName());
        assertEquals("7", itemIntent.getStringExtra("item"));

        // No route matches, so nothing starts and the default handler gets the link.
        assertNull(open("pentacle://app/nowhere"));
        assertEquals("pentacle://app/nowhere", defaulted.get(0));

        // a filter that consumes the link stops the routing
        router.filter((context, link) -> true);
        // The filter returns true for every link, so even a matching route starts no activity.
        assertNull(open("pentacle://app/users/1"));
        // each opening was tracked as a launch
        await("launch events", () -> events(9163).size() == 4);
    }
}
