/*
 * Collects device, app, locale, screen, identifier and network details and turns them into a
 * nested Param. fetch, meant for a worker thread, keeps the application context, fills the public
 * fields, and builds a UuidProvider that loads and then refreshes the stored identifiers; only
 * then does it move the state from NONE to FETCHED. serialize combines those fields with values
 * read at call time (orientation, IP address, network state). It needs fetch to have run first,
 * since getOrientation and getNetworkInfo use the stored context. A single shared instance comes
 * from getInstance.
 */
package io.jalvato.deviceinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import io.jalvato.internal.Param;
import io.jalvato.internal.StateOwner;
import io.jalvato.internal.log.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo extends StateOwner<DeviceInfo.State> {

    /**
     * Facebook Attribution ID Provider URI
     */
    private static final Uri ATTRIBUTION_ID_CONTENT_URI = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    public static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";

    public int screenWidth;
    public int screenHeight;
    /**
     * Screen density in dpi, taken from DisplayMetrics.densityDpi.
     */
    public int screenDensity;
    /**
     * True only when the automatic-time setting reads 1; false when the setting is missing.
     */
    public boolean systemAutoTime;

    /**
     * Language and country joined by a hyphen, e.g. "en-US". A locale without a country gives
     * "en-".
     */
    public String locale;
    public String timezone;

    public String packageName;
    public String appVersion;
    /**
     * Version code as a decimal string, or "(N/A)" when the package lookup fails.
     */
    public String appVersionCode;

    /**
     * Null until a provider row is read. It becomes an empty string when the row holds no value.
     */
    @Nullable
    String facebookAttributionId;

    /**
     * Created lazily by getInstance.
     */
    private static DeviceInfo instance;

    /**
     * Application context kept by fetch, used by the call-time lookups in serialize.
     */
    private Context context;

    /**
     * Null before fetch, which makes getUUID and getGAID return null and getLimitedAdTracking
     * return false.
     */
    private UuidProvider uuidProvider;

    public enum State {
        NONE, FETCHED,
    }

    public DeviceInfo() {
        super();
        setState(State.NONE);
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    @WorkerThread
    public void fetch(Context context) {
        // Storing the application context keeps the long-lived instance from holding the caller's
        // activity. The steps below still use the given context.
        this.context = context.getApplicationContext();

        fetchFacebookAttributionId(context);
        fetchAutoTimeConfig(context);
        fetchScreenSize(context);

        // A new provider is made on each fetch. Its constructor reads the saved identifiers, and
        // update then blocks while trying sources that may replace them.
        uuidProvider = new UuidProvider(context);
        uuidProvider.update(context);

        locale = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        timezone = TimeZone.getDefault().getID();

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
            appVersionCode = String.valueOf(pInfo.versionCode);
            packageName = pInfo.packageName;
        } catch (Exception e) {
            appVersion = "(N/A)";
            appVersionCode = "(N/A)";
            packageName = context.getPackageName();
        }
        // Reached only when every step above completed without throwing.
        setState(State.FETCHED);
    }

    void fetchFacebookAttributionId(Context context) {
        try {
            String[] projection = {ATTRIBUTION_ID_COLUMN_NAME};
            ContentResolver resolver = context.getContentResolver();

            // A null cursor means the provider is absent, and the field then keeps its previous
            // value.
            Cursor c = resolver.query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null);

            if (null == c) {
                return;
            }
            if (!c.moveToFirst()) {
                c.close();
                return;
            }

            // Reads the first row only.
            facebookAttributionId = c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));

            if (facebookAttributionId == null)
                facebookAttributionId = "";

            c.close();
        } catch (Throwable e) {
            Logger.d("Unable to retrieve Facebook Attribution ID.");
        }
    }

    void fetchScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenDensity = metrics.densityDpi;

        // From API 17, getRealSize reports the full physical size. DisplayMetrics from getMetrics
        // can leave out the area taken by system decorations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point point = new Point();
            display.getRealSize(point);
            this.screenWidth = point.x;
            this.screenHeight = point.y;

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                // On API 14-16 the raw size comes from getRawWidth and getRawHeight, looked up by
                // reflection. Any failure there falls back to the DisplayMetrics size.
                this.screenWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                this.screenHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception e) {
                this.screenWidth = metrics.widthPixels;
                this.screenHeight = metrics.heightPixels;
            }

        } else {
            this.screenWidth = metrics.widthPixels;
            this.screenHeight = metrics.heightPixels;
        }

    }

    @SuppressWarnings("deprecation")
    private void fetchAutoTimeConfig(Context context) {
        try {
            // The auto-time key is in Settings.System before API 17 and in Settings.Global from
            // API 17.
            String settingString = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.System.AUTO_TIME : Settings.Global.AUTO_TIME);
            // Only a missing setting is caught. A value of 1 means enabled; any other value means
            // disabled.
            systemAutoTime = (Settings.System.getInt(context.getContentResolver(), settingString) == 1);

        } catch (Settings.SettingNotFoundException e) {
            systemAutoTime = false;
        }
    }

    /**
     * Get {@link Param} that contains serialized device information
     *
     * @return {@link Param} object that is serialized device info
     */
    public Param serialize() {
        // Result shape: top-level device keys plus nested "screen" (width, height, density) and
        // "network" (wifi, bluetooth, cellular, carrier) objects.
        Param deviceData = new Param()
                .put("deviceModel", Build.MODEL)
                .put("manufacturer", Build.MANUFACTURER)

                .put("osName", "Android")
                .put("osVersion", Build.VERSION.RELEASE)

                .put("locale", this.locale)
                .put("timezone", this.timezone)

                .put("orientation", getOrientation())
                .put("deviceIP", getIPAddress())

                .put("deviceUUID", this.getUUID())
                .put("gaid", this.getGAID())
                .put("limitAdTracking", this.getLimitedAdTracking())

                .put("facebookAttributionID", this.facebookAttributionId)
                .put("systemAutoTime", this.systemAutoTime);

        Param screenData = new Param()
                .put("width", this.screenWidth)
                .put("height", this.screenHeight)
                .put("density", this.screenDensity);

        deviceData.put("screen", screenData);
        deviceData.put("network", getNetworkInfo());

        return deviceData;
    }

    /**
     * Get device UUID
     * @return UUID string or null if not fetched
     */
    public String getUUID() {
        return uuidProvider == null ? null : uuidProvider.uuid;
    }

    /**
     * Get device AID(Android AdvertisingID)
     * @return GAID string or null if not fetched or not exists
     */
    public String getGAID() {
        // Null when no advertising ID source succeeded and none was restored from storage.
        return uuidProvider == null || uuidProvider.adIdInfo == null ? null : uuidProvider.adIdInfo.id;
    }

    /**
     * Is AID(Android AdvertisingID) limited ad tracking
     * @return AID limited ad tracking
     */
    public boolean getLimitedAdTracking() {
        return uuidProvider != null && uuidProvider.adIdInfo != null && uuidProvider.adIdInfo.isLAT;
    }

    /**
     * Get device orientation
     * @return portrait or landscape
     */
    private String getOrientation() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Uses the current metrics, so the result follows rotation. A square display, with width
        // equal to height, counts as portrait.
        return (dm.widthPixels > dm.heightPixels) ? "landscape" : "portrait";
    }

    /**
     * Get device IP address (first found)
     * Looks for ipv4 address excluding loopback address (127.0.0.1).
     * @return IP address string
     */
    public String getIPAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());

                for (InetAddress address : addrs) {
                    if (!address.isLoopbackAddress()) {
                        String ipAddress = address.getHostAddress();
                        // IPv6 text forms always contain ':' and dotted IPv4 forms never do, so
                        // the colon test tells them apart.
                        boolean isIPv4 = ipAddress.indexOf(':') < 0;
                        if (isIPv4)
                            return ipAddress;
                    }
                }
            }

        } catch (Exception ignored) {

        }
        // An empty string when nothing qualifies or enumeration throws.
        return "";
    }

    @SuppressLint("MissingPermission")
    public Param getNetworkInfo() {
        ConnectivityManager cm;
        boolean wifi = false;
        boolean bluetooth = false;
        boolean cellular = false;
        String carrier = null;

        try {
            // If the service lookup throws, including when fetch has not stored a context, the
            // result is an empty Param without the four keys.
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            return new Param();
        }

        // Values gathered before a failure are still reported
        try {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                // Only the active network sets a type flag. Any type other than Wi-Fi or
                // Bluetooth, such as mobile, is reported as cellular.
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    wifi = true;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
                    bluetooth = true;
                } else {
                    cellular = true;
                }
            }

            // When the BLUETOOTH permission is granted, Bluetooth is also reported as true if the
            // adapter is merely enabled, even though it is not the active network.
            if (!bluetooth && hasPermission(Manifest.permission.BLUETOOTH)) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                bluetooth = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
            }

            // Without READ_PHONE_STATE, carrier stays null.
            if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                carrier = manager.getNetworkOperatorName();
            }

        } catch (Exception e) {
            Logger.e("Failed to fetch network info", e);
        }

        return new Param()
                .put("wifi", wifi)
                .put("bluetooth", bluetooth)
                .put("cellular", cellular)
                .put("carrier", carrier);
    }

    private boolean hasPermission(String name) {
        // Evaluates as (API 23+ and checkSelfPermission granted) or a PackageManager grant for
        // this package. The package check alone can therefore make it true on any API level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED
                || context.getPackageManager().checkPermission(name, context.getPackageName())
                        == PackageManager.PERMISSION_GRANTED;
    }
}
