/*
 * Stand-in of the Appboy SDK (an outside SDK that no registry serves), as AppboyIntegrator reaches
 * it by reflection: one instance with one current user, which keeps what it is given.
 */
package com.appboy;

import android.content.Context;

public class Appboy {
    private static Appboy instance;

    private final AppboyUser currentUser = new AppboyUser();

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public AppboyUser getCurrentUser() {
        return currentUser;
    }
}
