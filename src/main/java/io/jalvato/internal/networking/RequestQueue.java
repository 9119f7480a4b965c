/*
 * Sends each request asynchronously as soon as it is given, with no queue or retry. A failed
 * response, meaning any status outside 200 to 299, is only logged with its URL.
 */
package io.jalvato.internal.networking;

import android.content.Context;

import io.jalvato.internal.log.Logger;

/**
 * Sends the tracker's requests.
 */
public class RequestQueue {

    public RequestQueue(Context context) {
    }

    public void sendNow(ABRequest request) {
        request.callAsync(new ABRequest.Callback() {
            @Override
            public void done(ABRequest request, ABResponse response) {
                if (response.isFailed()) {
                    Logger.e("Failed to send request (HTTP %d) - %s", response.status, request.getUrl());
                }
            }
        });
    }
}
