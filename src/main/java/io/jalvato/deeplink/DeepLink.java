package io.jalvato.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;

import io.jalvato.DeepLinkActivity;
import io.jalvato.internal.log.Logger;
import io.jalvato.statistics.events.DeepLinkLaunchEvent;

/**
 * Entry point for deep link handling. It holds the single process-wide router, which exists only
 * after init finds the router activity.
 */
public class DeepLink extends Link {

    /**
     * Stays null unless init ran and found DeepLinkActivity declared in the manifest.
     */
    @Nullable
    static Router router;

    /**
     * Initialize DeepLink module
     *
     * This does following steps
     *  - Scan annotated method and register route rule
     *
     * @param context The context
     */
    public static void init(Context context) {
        // Routing is opt-in. Without DeepLinkActivity in the manifest no router is built, and
        // getRouter keeps returning null.
        if (hasRouterActivityRegistered(context)) {
            Logger.i("Using Jalvato DeepLink Router.");

            router = new Router();
            AnnotationScanner.scanAndRegister(context, router);
        }
    }

    private static boolean hasRouterActivityRegistered(Context context) {
        String routerActivityName = DeepLinkActivity.class.getName();
        // Any failure counts as "not registered", including a package with no declared activities,
        // whose activities array is null.
        try {
            final ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES)
                    .activities;

            for (ActivityInfo activity : activities) {
                if (activity.name.equals(routerActivityName)) {
                    return true;
                }
            }

            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Get router instance
     */
    public static Router getRouter() {
        return router;
    }

    public static Intent createIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * Detect uri launched
     */
    public static boolean hadOpened(Activity activity) {
        // True only for a VIEW intent in the BROWSABLE category that carries data. A plain
        // launcher start returns false.
        return activity.getIntent() != null
                && Intent.ACTION_VIEW.equals(activity.getIntent().getAction())
                && activity.getIntent().hasCategory(Intent.CATEGORY_BROWSABLE)
                && activity.getIntent().getDataString() != null;
    }

    public static boolean isFromJalvato(String url) {
        // These are plain substring checks anywhere in the URL, so a marker inside a query value
        // or a longer parameter name also matches.
        return url.contains("jalvato_referrer=") || url.contains("jalvato=") || url.contains("udl=");
    }

    public static boolean isFromJalvato(Intent intent) {
        return intent != null
                && Intent.ACTION_VIEW.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_BROWSABLE)
                && intent.getDataString() != null
                && isFromJalvato(intent.getDataString());
    }

    public static void trackJalvatoLinkOnly() {
        // Sets a process-wide static flag that nothing here resets.
        DeepLinkLaunchEvent.trackJalvatoLinkOnly = true;
    }

    /**
     * Get DeepLink object from Activity
     *
     * @param activity
     * @return DeepLink object if existed, otherwise null
     */
    public static DeepLink fromActivity(Activity activity) {
        // Returns null instead of throwing for non-link launches, so callers must check the
        // result.
        if (!hadOpened(activity)) {
            return null;
        } else {
            return new DeepLink(activity.getIntent().getData().toString());
        }
    }

    public interface Filter {
        /**
         * Process handler
         *
         * @param context The context
         * @param link Deep link object
         * @return Return true to stop propagation, eventually consume the event, otherwise, false
         */
        boolean filter(Context context, DeepLink link);
    }

    public interface Handler {
        /**
         * Process handler
         *
         * @param context The context
         * @param link Deep link object
         */
        void onLink(Context context, DeepLink link);
    }

    public DeepLink(String uri) {
        super(uri);
    }

}
