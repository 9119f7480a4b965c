/*
 * Stand-in of the IGAWorks SDK (an outside ad-attribution SDK that no registry serves): only the
 * member that MyApplication calls. It tracks nothing; it logs that it was started.
 */
package com.igaworks;

import android.app.Application;
import android.util.Log;

public class IgawCommon {

    public static void autoSessionTracking(Application application) {
        Log.i("IgawCommon", "IGAWorks stand-in: session tracking started for " + application.getPackageName());
    }
}
