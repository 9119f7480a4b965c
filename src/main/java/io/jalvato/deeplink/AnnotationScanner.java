/*
 * Lists the app's activities from the package manager, loads each class by name and adds every
 * rule of its @Route to the router for that class.
 */
package io.jalvato.deeplink;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import io.jalvato.internal.log.Logger;

/**
 * Registers each manifest activity that carries @Route as a route to that activity.
 */
class AnnotationScanner {

    static void scanAndRegister(Context context, Router router) {
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES)
                    .activities;

            for (ActivityInfo activity : activities) {
                // Any failure here, such as a class that can't be loaded, is caught below and ends
                // the whole scan, so later activities are not registered.
                Class<?> activityClass = Class.forName(activity.name);
                Route route = activityClass.getAnnotation(Route.class);
                if (route != null) {
                    for (String rule : route.value()) {
                        router.addRoute(rule, activityClass);
                        Logger.d("Route added : %s -> %s", rule, activity.name);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("Failed to scan routes.", e);
        }
    }
}
