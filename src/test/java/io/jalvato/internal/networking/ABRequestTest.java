/*
 * Tests ABRequest's answers through a scripted HTTP client installed with the static
 * ABRequest.setHttpClient. A failing first call is retried once to a different URL, a 401 on the
 * first call is not retried, a 204 reaches no callback, and failures end as status 1000. The
 * client is static, so each test restores a real one afterwards.
 */
package io.jalvato.internal.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import io.jalvato.AppHarness;
import io.jalvato.JalvaTo;
import io.jalvato.statistics.events.LaunchEvent;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class ABRequestTest extends AppHarness {

    /** Answers each call with the next status given, and keeps what it was asked. */
    static class ScriptedClient extends ABHttpClient {
        /**
         * One status is popped per call, so a call beyond the scripted statuses throws
         * NoSuchElementException from LinkedList.pop.
         */
        final LinkedList<Integer> statuses;
        final List<String> urls = new ArrayList<>();
        final List<String> bodies = new ArrayList<>();

        ScriptedClient(Integer... statuses) {
            this.statuses = new LinkedList<>(Arrays.asList(statuses));
        }

        @Override
        public ABResponse call(ABRequest request) {
            urls.add(request.getUrl());
            bodies.add(request.getParam());
            return new ABResponse(statuses.pop(), "{}");
        }
    }

    @After
    public void restoreClient() {
        ABRequest.setHttpClient(new ABHttpClient());
    }

    private List<ABResponse> call(ABHttpClient client) {
        ABRequest.setHttpClient(client);
        final List<ABResponse> answers = new ArrayList<>();
        // The callback adds each answer, so an empty list means the callback was never called.
        new ABRequest("POST", "/api/v2/test").callAsync((request, response) -> answers.add(response));
        drain();
        // a retry is queued behind the first drain
        drain();
        return answers;
    }

    @Test
    public void eventReachesTheServerWithTheAppToken() {
        JalvaTo.getTracker().send(new LaunchEvent());
        awaitEvent(9162);
        assertEquals("Token YOUR_APP_TOKEN", server.requests("/mobile-app/9162").get(0).token);
    }

    @Test
    public void serverErrorsAreRetriedOnceToTheSecondaryEndpoint() throws Exception {
        ScriptedClient recovered = new ScriptedClient(503, 200);
        assertEquals(200, call(recovered).get(0).status);
        // The first call goes to the server host joined with the relative path.
        assertEquals(server.getHost() + "/api/v2/test", recovered.urls.get(0));
        assertNotEquals(recovered.urls.get(0), recovered.urls.get(1));
        // the secondary endpoint gets the whole request, its endpoint made absolute
        assertEquals(server.getHost() + "/api/v2/test",
                new JSONObject(recovered.bodies.get(1)).getString("requestEndpoint"));

        // A 404 is retried as well: two calls are made, and the callback still gets 1000.
        ScriptedClient failedTwice = new ScriptedClient(404, 500);
        assertEquals(1000, call(failedTwice).get(0).status);
        assertEquals(2, failedTwice.urls.size());

        ScriptedClient unauthorizedOnRetry = new ScriptedClient(500, 401);
        assertEquals(1000, call(unauthorizedOnRetry).get(0).status);
    }

    @Test
    public void unauthorizedNoContentAndNoConnection() throws Exception {
        // A 401 on the first call ends at once with 1000 after only one call.
        ScriptedClient unauthorized = new ScriptedClient(401);
        assertEquals(1000, call(unauthorized).get(0).status);
        assertEquals(1, unauthorized.urls.size());

        assertTrue(call(new ScriptedClient(204)).isEmpty());

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("jalvato.host", "http://127.0.0.1:" + closedPort);
        assertEquals(1000, call(new ABHttpClient()).get(0).status);
    }
}
