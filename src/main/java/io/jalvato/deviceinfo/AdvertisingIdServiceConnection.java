/*
 * Turns the asynchronous bindService callback into a blocking call. onServiceConnected completes a
 * future with the binder, and waitForServiceConnected waits for that binder for up to 10 000 ms.
 */
package io.jalvato.deviceinfo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import io.jalvato.internal.tasks.CompletableFuture;

import java.util.concurrent.TimeUnit;

class AdvertisingIdServiceConnection implements ServiceConnection {

    private static final long SERVICE_CONNECT_TIMEOUT = 10000;

    private final CompletableFuture<IBinder> serviceFuture = new CompletableFuture<>();

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        serviceFuture.complete(service);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {}

    /**
     * Must not be called on the main thread, because onServiceConnected is delivered there.
     */
    public final IBinder waitForServiceConnected() throws Exception {
        return serviceFuture.get(SERVICE_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
    }
}
