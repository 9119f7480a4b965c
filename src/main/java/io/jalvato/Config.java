/*
 * Keeps the SDK's settings in one private SharedPreferences file, reached through a single
 * instance that init builds from the application context; getInstance returns null until init has
 * run. Strings go through one shared editor: put only stages a change, and getString does not see
 * it until save applies it. The install flag and the last session time are applied at once through
 * editors of their own, apart from staged puts. The install time is read from the package manager,
 * not from the stored preferences.
 */
package io.jalvato;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The SDK's stored settings. put collects changes and save writes them together.
 */
public class Config {
    public static final String KEY_REFERRER = "referrer";
    private static final String KEY_INSTALLED = "installed";
    private static final String KEY_LAST_SESSION_DATE = "lastSessionDate";

    private static Config instance;

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Reused for every put, so staged strings pile up until save applies them all at once.
     */
    private final SharedPreferences.Editor editor;

    private Config(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("jalvato", Context.MODE_PRIVATE);
        this.editor = preferences.edit();
    }

    static void init(Context context) {
        // The application context is kept, so the singleton does not hold an activity alive.
        instance = new Config(context.getApplicationContext());
    }

    public static Config getInstance() {
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void put(String key, String value) {
        editor.putString(key, value);
    }

    public void save() {
        editor.apply();
    }

    /**
     * True until recordInstall, which is kept across restarts.
     */
    public boolean isFirstTime() {
        return !preferences.getBoolean(KEY_INSTALLED, false);
    }

    public void recordInstall() {
        preferences.edit().putBoolean(KEY_INSTALLED, true).apply();
    }

    public long getInstallTime() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives 0 instead of throwing when the package can't be found.
            return 0;
        }
    }

    public void updateLastSessionDate() {
        preferences.edit().putLong(KEY_LAST_SESSION_DATE, System.currentTimeMillis()).apply();
    }
}
