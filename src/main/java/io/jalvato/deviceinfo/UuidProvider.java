/*
 * Chooses a device identifier and persists it in the PREF_UNIQUE_ID shared preferences, together
 * with a priority that records where it came from. The constructor restores the saved uuid,
 * advertising ID, limit-ad-tracking flag and priority. update then blocks while trying, in order:
 * the Play Services SDK via reflection, a direct bind to the advertising ID service, a
 * telephony-derived UUID, and finally the stored or a random UUID. Each result goes through
 * updateIfNeeded, which accepts it only when its priority is at least the saved one and then saves
 * everything.
 */
package io.jalvato.deviceinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.WorkerThread;
import android.telephony.TelephonyManager;

import io.jalvato.internal.log.Logger;

import java.lang.reflect.Method;
import java.util.UUID;

class UuidProvider {
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_GAID = "gaid";
    private static final String KEY_LAT = "isLAT";
    private static final String KEY_PRIORITY = "priority";

    /**
     * A higher priority wins. For example, a GAID saved from the SDK (3) is kept when a later run
     * gets one only directly (2), since 3 <= 2 fails. Telephony and random share 1, so either
     * replaces the other.
     */
    private static int PRIORITY_GAID_FROM_GMS = 3;
    private static int PRIORITY_GAID_DIRECT = 2;
    private static int PRIORITY_UUID_TELEPHONY = 1;
    private static int PRIORITY_UUID_RANDOM = 1;

    public String uuid;
    public AdvertisingIdInfo adIdInfo;

    int savedPriority;

    public UuidProvider(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_UNIQUE_ID, 0);
        uuid = pref.getString(KEY_UUID, null);
        // Without a saved priority, 1 is assumed, so any source can replace it.
        savedPriority = pref.getInt(KEY_PRIORITY, PRIORITY_UUID_RANDOM);

        // When no GAID is known, save writes null, and putString with null removes the key.
        // adIdInfo is therefore restored only when an ID was actually saved.
        if (pref.contains(KEY_GAID)) {
            String id = pref.getString(KEY_GAID, null);
            boolean isLAT = pref.getBoolean(KEY_LAT, false);

            adIdInfo = new AdvertisingIdInfo(id, isLAT);
        }

        Logger.d("UUID Loaded : uuid=%s, gaid=%s", uuid, adIdInfo != null ? adIdInfo.id : "null");
    }

    /**
     * Update UUID / AdvertisingID
     *
     * This method is BLOCKING method - so it should be EXECUTED ASYNCHRONOUSLY.
     * It selects best method to get device identifier
     *
     * @param context The context
     */
    @WorkerThread
    public void update(Context context) {
        // Blocks on IPC. The direct path also waits for a service callback delivered on the main
        // thread, so update must not run there.
        AdvertisingIdInfo adIdInfo = fetchAdIdUsingPlayServicesSDK(context);

        if (adIdInfo != null) {
            updateIfNeeded(context, PRIORITY_GAID_FROM_GMS, adIdInfo);

        } else {
            Logger.i("Try to fetch GAID from Play Services directly..");

            adIdInfo = fetchAdIdDirectly(context);
            if (adIdInfo != null) {
                updateIfNeeded(context, PRIORITY_GAID_DIRECT, adIdInfo);

            } else {
                int priority;
                String uuid;

                try {
                    Logger.i("Trying Telephony UUID instead...");
                    uuid = generateTelephonyUuid(context);
                    priority = PRIORITY_UUID_TELEPHONY;
                } catch (Exception e) {
                    // Any failure, such as a denied phone-state permission, falls back to the
                    // stored UUID, or to a random one when none is stored yet.
                    Logger.i("Trying Random UUID instead...");
                    uuid = this.uuid != null ? this.uuid : generateRandomUuid();
                    priority = PRIORITY_UUID_RANDOM;
                }

                updateIfNeeded(context, priority, uuid);
            }
        }

    }

    void updateIfNeeded(Context context, int priority, AdvertisingIdInfo adIdInfo) {
        // An equal priority also replaces the saved value, so a fresh ID from the same source
        // overwrites an older one.
        if (savedPriority <= priority) {
            // Whenever a GAID source is accepted, uuid becomes the advertising ID itself.
            uuid = adIdInfo.getId();
            this.adIdInfo = adIdInfo;
            savedPriority = priority;
            Logger.i("Updating GAID.");
            save(context);
        }
    }

    /**
     * Leaves adIdInfo as it was.
     */
    void updateIfNeeded(Context context, int priority, String uuid) {
        if (savedPriority <= priority) {
            this.uuid = uuid;
            savedPriority = priority;
            Logger.i("Updating UUID.");
            save(context);
        }
    }

    private void save(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_UNIQUE_ID, 0);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        pref.edit()
                .putString(KEY_UUID, uuid)
                .putString(KEY_GAID, adIdInfo != null ? adIdInfo.id : null)
                .putBoolean(KEY_LAT, adIdInfo != null && adIdInfo.isLAT)
                .putInt(KEY_PRIORITY, savedPriority)
                .apply();
    }


    private AdvertisingIdInfo fetchAdIdUsingPlayServicesSDK(Context context) {
        try {
            // Reflection avoids a compile-time dependency on Play Services. A missing class or
            // method lands in the first catch and returns null, which triggers the fallbacks.
            Class<?> AdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingIdInfo = AdvertisingIdClient.getMethod("getAdvertisingIdInfo", Context.class);
            // getAdvertisingIdInfo is static, hence the null receiver.
            Object adidInfoObject = getAdvertisingIdInfo.invoke(null, context);
            Method isLimitAdTrackingEnabled = adidInfoObject.getClass().getMethod("isLimitAdTrackingEnabled");
            Method getAdId = adidInfoObject.getClass().getMethod("getId");

            // A null id throws here. The Throwable handler catches it, so the method also returns
            // null.
            String id = getAdId.invoke(adidInfoObject).toString();
            boolean isLAT = (boolean) isLimitAdTrackingEnabled.invoke(adidInfoObject);

            return new AdvertisingIdInfo(id, isLAT);

        } catch (NoClassDefFoundError | NoSuchMethodError | ClassNotFoundException e) {
            Logger.w("Google Play Services SDK not found. We recommend to add Google Play Service to your project.");
            // Go to fallback

        } catch (Throwable th) {
            Logger.e("Error occurred while fetching GAID using GMS.", th);

        }
        return null;
    }

    private AdvertisingIdInfo fetchAdIdDirectly(Context context) {
        final String PLAY_STORE_PACKAGE = "com.android.vending";

        try {
            // Binding is attempted only when the Play Store package is installed.
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w("Google Play is not installed.");
            return null;
        }

        AdvertisingIdServiceConnection connection = new AdvertisingIdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // When bindService returns false, the method returns null without waiting or unbinding.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            Logger.e("Failed to connect to Google Play Services.");
            return null;

        } else {
            try {
                // Waits up to the connection's 10-second limit. A timeout or a proxy failure is
                // logged and yields null.
                IBinder service = connection.waitForServiceConnected();
                AdvertisingIdServiceProxy proxy = new AdvertisingIdServiceProxy(service);

                return new AdvertisingIdInfo(proxy.getId(), proxy.isLATEnabled(true));

            } catch (Throwable th) {
                Logger.e("Error occurred while fetching GAID", th);

            } finally {
                // Runs after every successful bind, whether or not the ID was read.
                context.unbindService(connection);

            }
        }
        return null;
    }

    @SuppressLint("HardwareIds")
    private String generateTelephonyUuid(Context context) throws Exception {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Concatenating with "" turns a null value into the text "null", so hashCode never fails
        // on null; String.valueOf below does the same. A denied permission throws here instead,
        // and update catches it.
        final String tmDevice = "" + telephonyManager.getDeviceId();
        final String tmSerial = "" + telephonyManager.getSimSerialNumber();
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The most significant 64 bits are the androidId hash, sign-extended. In the least
        // significant 64 bits, the device ID hash fills the top 32 and the SIM serial hash the
        // bottom 32. The 0xffffffffL mask stops a negative serial hash from filling the top half
        // with ones; e.g. -1 becomes 0x00000000FFFFFFFF. The same inputs always give the same
        // UUID.
        UUID deviceUuid = new UUID(String.valueOf(androidId).hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        return deviceUuid.toString();
    }

    private String generateRandomUuid() {
        // A fresh random (version 4) UUID, used only when no UUID is stored.
        return UUID.randomUUID().toString();
    }
}
