/*
 * Checks that the app Robolectric builds from the manifest is MyApplication and that its start
 * initializes JalvaTo, the deep-link router and DeviceInfo. It also checks that the referrer of
 * the INSTALL_REFERRER broadcast ends up in Config under KEY_REFERRER.
 */
package kr.co.calrezo.pentacleapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import io.jalvato.AppHarness;
import io.jalvato.Config;
import io.jalvato.JalvaTo;
import io.jalvato.deeplink.DeepLink;
import io.jalvato.deviceinfo.DeviceInfo;

import org.junit.Test;

public class MyApplicationTest extends AppHarness {

    @Test
    public void startWiresTheSdk() {
        assertTrue(app instanceof MyApplication);
        assertEquals("YOUR_APP_NAME", JalvaTo.appId);
        assertNotNull(JalvaTo.getTracker());
        assertNotNull(JalvaTo.getLifecycleTracker());
        // the manifest declares DeepLinkActivity, so the router is built
        assertNotNull(DeepLink.getRouter());
        // DeviceInfo has reached FETCHED by the time the test body runs, with a UUID set.
        assertEquals(DeviceInfo.State.FETCHED, DeviceInfo.getInstance().getState());
        assertNotNull(DeviceInfo.getInstance().getUUID());
    }

    @Test
    public void installReferrerIsKeptForTheInstallEvent() {
        // a broadcast with no context or intent passes through both receivers
        new MyInstallReceiver().onReceive(null, null);

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=google&utm_medium=cpc"));
        // Runs the main looper's pending work so the broadcast receivers have run before Config is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("utm_source=google&utm_medium=cpc", Config.getInstance().getString(Config.KEY_REFERRER, null));
    }
}
