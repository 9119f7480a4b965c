/*
 * Checks the device data sent with events and how DeviceInfo chooses its UUID over repeated
 * fetches. A binder subclass answers the advertising ID service's two transactions. fetchAgain
 * queues a fetch on the SDK's serial thread and waits for it, so each assertion sees a finished
 * fetch. The UUID test steps through a denied phone state permission, then a bound ad ID service,
 * then an unbindable one.
 */
package io.jalvato.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import io.jalvato.AppHarness;
import io.jalvato.JalvaTo;
import io.jalvato.internal.tasks.JalvaToExecutor;
import io.jalvato.statistics.events.LaunchEvent;

import org.json.JSONObject;
import org.junit.Test;

public class DeviceInfoTest extends AppHarness {
    private static final String AD_ID_ACTION = "com.google.android.gms.ads.identifier.service.START";

    /** The Play Services advertising ID service, as its binder answers. */
    static class AdIdService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Fails the call unless the caller wrote the expected interface token first.
            data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            reply.writeNoException();
            // Code 1 asks for the ID. Any other code is answered as the tracking-limit query by
            // echoing the default the caller sent.
            if (code == 1) {
                reply.writeString("ad-id-1");
            } else {
                reply.writeInt(data.readInt() == 1 ? 1 : 0);
            }
            return true;
        }
    }

    private void fetchAgain() {
        // Queued on the same serial executor as JalvaTo.init's own fetch, so the two never
        // overlap; drain then waits for it.
        JalvaToExecutor.runSerialTask(() -> DeviceInfo.getInstance().fetch(app));
        drain();
    }

    @Test
    public void eventsCarryTheDevice() throws Exception {
        JalvaTo.getTracker().send(new LaunchEvent());
        JSONObject device = awaitEvent(9162).getJSONObject("device");

        assertEquals("Android", device.getString("osName"));
        assertEquals(DeviceInfo.getInstance().getUUID(), device.getString("deviceUUID"));
        assertTrue(device.getJSONObject("screen").getInt("width") > 0);
        assertTrue(device.getString("locale").contains("-"));
        assertEquals(java.util.TimeZone.getDefault().getID(), device.getString("timezone"));
        // No carrier is available here, and the test expects it as JSON null.
        assertTrue(device.getJSONObject("network").isNull("carrier"));
        assertTrue(device.has("deviceIP"));
    }

    @Test
    public void uuidIsKeptByPriority() {
        DeviceInfo device = DeviceInfo.getInstance();
        String randomUuid = device.getUUID();
        // There is no ad ID yet, so the UUID read above is the random one.
        assertNull(device.getGAID());

        // telephony refused too: the stored UUID stays on every start
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        fetchAgain();
        // Two fetches in a row show that the stored UUID is reused, not made again.
        fetchAgain();
        assertEquals(randomUuid, device.getUUID());

        // Play Store installed and the ad ID service bound: its ID outranks the random UUID
        PackageInfo vending = new PackageInfo();
        // The Play Store package is installed so that the ad ID lookup is tried.
        vending.packageName = "com.android.vending";
        vending.applicationInfo = new ApplicationInfo();
        vending.applicationInfo.packageName = vending.packageName;
        shadowOf(app.getPackageManager()).installPackage(vending);
        // Binding to the ad ID action in the Play Services package now yields AdIdService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AD_ID_ACTION).setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdIdService"), new AdIdService());
        fetchAgain();
        assertEquals("ad-id-1", device.getUUID());
        assertEquals("ad-id-1", device.getGAID());
        // AdIdService echoes the default it receives, so true here means the fetch asked with a
        // default of 1.
        assertTrue(device.getLimitedAdTracking());
        assertNotEquals(randomUuid, device.getUUID());

        // the service gone, a random UUID does not replace the saved ad ID
        shadowOf(app).declareActionUnbindable(AD_ID_ACTION);
        fetchAgain();
        assertEquals("ad-id-1", device.getUUID());
    }
}
