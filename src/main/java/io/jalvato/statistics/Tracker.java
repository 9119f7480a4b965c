/*
 * Builds analytics events into POST requests for an app-specific endpoint chosen by each event's
 * category. Every send waits for DeviceInfo's FETCHED state, then runs the event's pre-send hook
 * and lets canBeSent veto the event before the payload is assembled. The payload merges device
 * data (with location if set), app version data, optional user identifiers and the event's own
 * data. When a LifecycleTracker is attached, the page-tracking flag, previous session status and
 * current page are added as well. send hands requests to a RequestQueue, while call sends directly
 * and passes the parsed "resource" object to a callback.
 */
package io.jalvato.statistics;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import io.jalvato.JalvaTo;
import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.internal.Param;
import io.jalvato.internal.StateOwner;
import io.jalvato.internal.log.Logger;
import io.jalvato.internal.networking.ABRequest;
import io.jalvato.internal.networking.ABResponse;
import io.jalvato.internal.networking.RequestQueue;
import io.jalvato.statistics.events.DeepLinkLaunchEvent;
import io.jalvato.statistics.events.Event;
import io.jalvato.statistics.page.LifecycleTracker;
import io.jalvato.statistics.page.PageInfoRegistry;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracker {
    private PageInfoRegistry pageInfoRegistry;
    /**
     * Optional and set later through setLifecycleTracker; while it is null the lifecycle and page
     * fields are left out of every payload.
     */
    private LifecycleTracker lifecycleTracker;
    private RequestQueue queue;
    private DeviceInfo device;
    /**
     * Null until setLocationData runs, and replaced wholesale on each call, so payloads reflect
     * only the last supplied location.
     */
    private Param locationInfo;
    /**
     * Created by whichever of setUserEmail or setUserId runs first and then shared by both; while
     * null, payloads carry no "user" entry.
     */
    private Param userInfo;

    public Tracker(Context context, PageInfoRegistry pageInfoRegistry, DeviceInfo device) {
        this.queue = new RequestQueue(context);
        this.pageInfoRegistry = pageInfoRegistry;
        this.device = device;
    }

    public void setLifecycleTracker(LifecycleTracker lifecycleTracker) {
        this.lifecycleTracker = lifecycleTracker;
    }

    /**
     * 사용자의 이메일 정보를 설정한다.
     * @param email
     */
    public void setUserEmail(String email) {
        if (userInfo == null) {
            userInfo = new Param();
        }
        userInfo.put("externalUserEmail", email);
    }

    /**
     * 사용자의 ID 정보를 설정한다.
     * @param userId
     */
    public void setUserId(String userId) {
        if (userInfo == null) {
            userInfo = new Param();
        }
        userInfo.put("externalUserID", userId);
    }

    /**
     * 위치 정보를 설정한다. 값 업데이트는 수동으로 해주어야 한다.
     * @param location
     */
    public void setLocationData(Location location) {
        // The values are copied into a new Param, so later changes to the same Location object are
        // not picked up until this is called again.
        locationInfo = new Param()
                .put("latitude", location.getLatitude())
                .put("longitude", location.getLongitude())
                .put("altitude", location.getAltitude())
                .put("speed", location.getSpeed());
    }

    /**
     * VIEW 인텐트로 들어온 딥링크 실행을 이벤트로 전송한다.
     *
     * @param intent
     */
    public void onNewIntent(Intent intent) {
        // Only VIEW intents that carry a data URI count as deep-link launches; any other intent is
        // ignored without logging.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            send(new DeepLinkLaunchEvent(intent.getDataString()));
        }
    }

    public void send(final Event event) {
        // The work runs in a callback keyed to DeviceInfo's FETCHED state, so the request is built
        // only after device data has been fetched.
        device.once(DeviceInfo.State.FETCHED, new StateOwner.Callback() {
            @Override
            public void call() {
                // The hook runs before canBeSent, so an event may change shared state even when it
                // is then dropped; DeepLinkLaunchEvent sets the deep-link status here.
                event.onBeforeSendingEvent();
                if (event.canBeSent()) {
                    ABRequest request = makeEventRequest(event);
                    if (event.isImportant()) {
                        queue.sendNow(request);
                    } else {
                        queue.sendNow(request);
                    }
                }
            }
        });
    }

    /**
     * Package-private variant for callers that need the server's reply; it calls the request
     * directly instead of going through the queue.
     */
    void call(final Event event, final EventCallback callback) {
        device.once(DeviceInfo.State.FETCHED, new StateOwner.Callback() {
            @Override
            public void call() {
                event.onBeforeSendingEvent();
                if (event.canBeSent()) {
                    ABRequest request = makeEventRequest(event);
                    request.callAsync(new ABRequest.Callback() {
                        @Override
                        public void done(ABRequest request, ABResponse response) {
                            // On a failed response the callback is never invoked, so the caller
                            // gets no signal beyond the log line.
                            if (response.isFailed()) {
                                Logger.e("Failed to send event.");
                            } else {
                                try {
                                    JSONObject data = new JSONObject(response.body);
                                    // The callback may throw any Exception; anything other than a
                                    // JSONException falls through to the Throwable branch and is
                                    // only logged.
                                    callback.done(data.getJSONObject("resource"));
                                } catch (JSONException e) {
                                    Logger.e("Failed to parse JSON.", e);
                                } catch (Throwable e) {
                                    Logger.wtf("An error occurred while processing event result.", e);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private ABRequest makeEventRequest(Event event) {
        Logger.i("Event occurred : %s (%d)", event.getClass().getSimpleName(), event.getCategory());

        Param deviceInfo = device.serialize();
        // Location is nested inside the device object, not placed at the top level of the payload.
        deviceInfo.maybePut("location", locationInfo);

        Param payload = new Param()
                .put("eventTimestamp", System.currentTimeMillis())
                .put("sdkVersion", "M_A_v1.1.5")
                .put("app", getApplicationData())
                .put("device", deviceInfo)
                .maybePut("user", userInfo);

        // Event data is fetched first so that the lifecycle fields below are added to it; an
        // event's own "page" or "exActiveStatus" key would be overwritten.
        Param eventData = event.getEventData(this);
        if (lifecycleTracker != null) {
            // Inverted flag: limitAppTracking is true while page tracking is off.
            payload.put("limitAppTracking", !lifecycleTracker.isPageTrackingEnabled());
            eventData.put("exActiveStatus", lifecycleTracker.getPreviousSessionStatus());
            eventData.put("page", pageInfoRegistry.getCurrentPageData());
        }

        payload.put("eventData", eventData);

        String requestUrl =
                "/api/v2/apps/" + JalvaTo.appId +  "/events/mobile-app/" + event.getCategory();

        return new ABRequest("POST", requestUrl).setParameter(payload);
    }

    private Param getApplicationData() {
        return new Param()
                .put("version", device.appVersion)
                .put("versionCode", device.appVersionCode)
                .put("packageName", device.packageName);
    }

    /**
     * Used by call; receives the "resource" object of a successful response, and any exception it
     * throws is logged.
     */
    interface EventCallback {
        public void done(JSONObject data) throws Exception;
    }
}
