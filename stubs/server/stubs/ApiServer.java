/*
 * Stand-in of the io.jalvato SDK's API server (an ad-attribution service that no registry
 * serves), for the tests and the start run. It listens on 127.0.0.1, prints and keeps each request
 * it receives, and answers as the SDK expects: an event with 200 and {"resource":{...}}, where the
 * install event's resource carries the deferred deep link given to it; the attribution result
 * with the simplelink given to it. It attributes nothing itself.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    private static final Pattern EVENT = Pattern.compile("/api/v2/apps/[^/]+/events/mobile-app/(\\d+)");
    private static final Pattern ATTRIBUTION = Pattern.compile("/api/v2/apps/[^/]+/events/mobile-app/\\d+/attribution-result");

    public static class Request {
        public final String method;
        public final String path;
        public final String token;
        public final String body;

        Request(String method, String path, String token, String body) {
            this.method = method;
            this.path = path;
            this.token = token;
            this.body = body;
        }

        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                throw new IllegalStateException("Not JSON: " + body, e);
            }
        }
    }

    /** Sent in the install event's answer, when set. */
    public volatile String deferredDeepLink;
    /** Sent as the attribution result's simplelink, when set. */
    public volatile String simplelink;

    private final List<Request> requests = new ArrayList<>();
    private final HttpServer server;

    public ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received so far whose path contains the given text, oldest first. */
    public synchronized List<Request> requests(String pathPart) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.contains(pathPart)) found.add(request);
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().toString();
        Request request = new Request(exchange.getRequestMethod(), path,
                exchange.getRequestHeaders().getFirst("Authorization"), body);
        synchronized (this) {
            requests.add(request);
        }
        System.out.println("[api server] " + request.method + " " + path + " " + body);

        int status = 200;
        String answer;
        try {
            JSONObject resource = new JSONObject();
            Matcher event = EVENT.matcher(exchange.getRequestURI().getPath());
            if (ATTRIBUTION.matcher(exchange.getRequestURI().getPath()).matches()) {
                JSONObject touchpoint = new JSONObject();
                if (simplelink != null) touchpoint.put("simplelink", simplelink);
                resource.put("attributedTouchpoint", touchpoint);
            } else if (event.matches() && "POST".equals(request.method)) {
                if ("9161".equals(event.group(1)) && deferredDeepLink != null) {
                    resource.put("deeplink", deferredDeepLink);
                }
            } else {
                status = 404;
            }
            answer = new JSONObject().put("resource", resource).toString();
        } catch (Exception e) {
            status = 500;
            answer = "{}";
        }

        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
