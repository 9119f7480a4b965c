/*
 * Describes one HTTP request and sends it through a shared ABHttpClient on the serial executor,
 * delivering the result to a callback on the main thread. On a 404 or 5xx reply the request is
 * resent once with retryingToSecondaryServer set, unless shouldBackoff is set or a resend is
 * already under way. While that flag is set, getUrl and getParam target a fixed secondary endpoint
 * with the whole serialized request as body. toJson and fromJson carry method, relative endpoint,
 * body, retryDelay and shouldBackoff in a form that reads back.
 */
package io.jalvato.internal.networking;

import android.os.Handler;
import android.os.Looper;

import io.jalvato.Constants;
import io.jalvato.internal.JsonConvertible;
import io.jalvato.internal.Param;
import io.jalvato.internal.log.Logger;
import io.jalvato.internal.tasks.JalvaToExecutor;

import java.net.ConnectException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class ABRequest implements JsonConvertible {

    /**
     * Shared by every request; setHttpClient replaces it for all of them, including queued tasks,
     * since the field is read when each attempt runs.
     */
    private static ABHttpClient httpClient = new ABHttpClient();

    public ABRequest(String method, String url) {
        this.method = method;
        this.url = url;
        this.param = new JSONObject();
    }

    static void setHttpClient(ABHttpClient client) {
        httpClient = client;
    }

    protected String method;
    protected String url;
    protected JSONObject param;

    boolean shouldBackoff = false;
    int retryDelay = 0;
    /**
     * Set before resending on a 404 or 5xx reply and cleared on success or final failure.
     */
    private boolean retryingToSecondaryServer = false;

    /**
     * Keys must match toJson, and a missing key throws JSONException. The endpoint stays relative
     * because getUrl adds the host.
     */
    public static ABRequest fromJson(String str) throws JSONException {
        JSONObject data = new JSONObject(str);
        ABRequest request = new ABRequest(data.getString("requestMethod"), data.getString("requestEndpoint"));
        request.param = data.getJSONObject("requestBody");
        request.retryDelay = data.getInt("retryDelay");
        request.shouldBackoff = data.getBoolean("shouldBackoff");
        return request;
    }

    public interface Callback {

        void done(ABRequest request, ABResponse response);
    }

    public void callAsync(Callback callback) {
        final ABRequest request = this;

        // Each attempt runs as a task through JalvaToExecutor.runSerialTask. The retry below
        // queues another task rather than looping.
        JalvaToExecutor.runSerialTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // Written on every attempt, so a resent request carries the time of the
                    // resend.
                    request.param.put("requestTimestamp", System.currentTimeMillis());
                    Logger.v("Request    => %s %s", request.getUrl(), request.param);

                    final ABResponse response = httpClient.call(request);
                    Logger.v("└ Response => HTTP %d, %s", response.status, response.body);

                    // Example: a first 503 with shouldBackoff false sets the flag and requeues. If
                    // the secondary attempt also returns 503, the flag is cleared and the callback
                    // gets an error response. Failing statuses other than 401, 404 and 500 or
                    // above reach the normal callback below.
                    if (response.isFailed()) {
                        if (response.status == 401) {
                            // Unauthorized
                            throw new Exception("Unauthorized Error. Please reissue the app token in Dashboard.");
                        } else if (response.status == 404 || response.status >= 500) {
                            // Internal server error
                            if (retryingToSecondaryServer) {
                                retryingToSecondaryServer = false;
                                throw new Exception("Internal server error.");
                            } else if (shouldBackoff) {

                                throw new Exception("Internal server error. Retrying in minutes...");
                            } else {
                                Logger.w("Internal server error occured. Trying again to SQS...");
                                retryingToSecondaryServer = true;
                                // This attempt returns without calling back; only the resent
                                // attempt reports.
                                callAsync(callback);
                                return;
                            }
                        }
                    } else if (retryingToSecondaryServer) {
                        retryingToSecondaryServer = false;
                    }

                    // A 204 reply gets no callback at all.
                    if (response.status != 204) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.done(request, response);
                            }
                        });
                    }
                    return;
                } catch (final UnknownHostException e) {
                } catch (final ConnectException e) {
                } catch (final Exception e) {
                    Logger.e("Request failed - " + request.param, e);
                    retryingToSecondaryServer = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The flag, cleared above, is read when the posted runnable runs on
                            // the main thread. While it is set, no callback is delivered.
                            if (!retryingToSecondaryServer) {
                                callback.done(request, new ABResponse(1000));
                            }
                        }
                    });

                    return;
                }
                Logger.w("Request failed - Internet not connected.");
                if (retryingToSecondaryServer) {
                    // no internet connection
                    retryingToSecondaryServer = false;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(request, new ABResponse(1000));
                    }
                });
            }
        });
    }

    private static Handler handler;

    private void runOnUiThread(Runnable action) {
        // Created on first use and bound to the main looper, so every posted action runs on the
        // main thread.
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.post(action);
    }

    public ABRequest setParameter(Param param) {
        // Replaces the whole body; callAsync later adds requestTimestamp to it.
        this.param = param.toJson();
        return this;
    }

    public String getMethod() {
        return method;
    }

    public final String getUrl() {
        // With the flag clear, the host from Constants is prefixed to the stored relative
        // endpoint.
        return isRetryingToSecondaryServer() ? "https://secondary.jalvato.io/sqs/jalvato-mobile-events" : Constants.getHost() + url;
    }

    public boolean isRetryingToSecondaryServer() {
        return retryingToSecondaryServer;
    }

    public String getParam() {
        if (isRetryingToSecondaryServer()) {
            try {
                // The secondary endpoint receives the full serialized request with the endpoint
                // made absolute; on a JSON error the plain body is sent instead.
                JSONObject sqsRequest = toJson();
                sqsRequest.put("requestEndpoint", Constants.getHost() + sqsRequest.getString("requestEndpoint"));
                return sqsRequest.toString();
            } catch(JSONException e) {}
        }
        return param.toString();
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("requestMethod", method);
            object.put("requestEndpoint", url);
            object.put("requestBody", param);
            object.put("retryDelay", retryDelay);
            object.put("shouldBackoff", shouldBackoff);
            return object;
        } catch (Exception e) {
            // Any failure yields an empty object rather than an exception.
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        return param.toString();
    }
}
