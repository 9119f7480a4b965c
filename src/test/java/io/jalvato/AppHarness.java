package io.jalvato;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import io.jalvato.integration.IntegrationManager;
import io.jalvato.internal.tasks.JalvaToExecutor;
import io.jalvato.statistics.DeepLinkStatus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

/**
 * The app as Robolectric starts it (MyApplication from the manifest), with the SDK pointed at the
 * API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected ApiServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer();
        System.setProperty("jalvato.host", server.getHost());
        app = RuntimeEnvironment.getApplication();
        // A new process starts with no deep link opened.
        DeepLinkStatus.getInstance().clear();
        drain();
    }

    @After
    public void stopServer() {
        drain();
        IntegrationManager.unregisterAll();
        server.stop();
    }

    /** Waits for the SDK's background tasks queued so far, running the main thread's due tasks. */
    protected void drain() {
        final CountDownLatch done = new CountDownLatch(1);
        JalvaToExecutor.runSerialTask(done::countDown);
        await("background tasks", () -> done.getCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread's clock run on, for the SDK's delays. */
    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The events of one category that reached the server, oldest first. */
    protected List<JSONObject> events(int category) {
        List<JSONObject> found = new ArrayList<>();
        for (ApiServer.Request request : server.requests("/events/mobile-app/" + category)) {
            if (request.method.equals("POST")) found.add(request.json());
        }
        return found;
    }

    protected JSONObject awaitEvent(final int category) {
        await("event " + category, () -> !events(category).isEmpty());
        return events(category).get(0);
    }
}
