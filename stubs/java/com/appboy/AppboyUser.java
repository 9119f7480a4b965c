/*
 * Stand-in of the Appboy SDK's user (an outside SDK that no registry serves): it keeps the
 * attribution and custom attributes it is given, and logs them, so a run can see them.
 */
package com.appboy;

import android.util.Log;

import com.appboy.models.outgoing.AttributionData;

import java.util.HashMap;
import java.util.Map;

public class AppboyUser {
    public AttributionData attributionData;
    public final Map<String, String> customUserAttributes = new HashMap<>();

    public boolean setAttributionData(AttributionData attributionData) {
        this.attributionData = attributionData;
        Log.i("Appboy", "Appboy stand-in: attribution " + attributionData);
        return true;
    }

    public boolean setCustomUserAttribute(String key, String value) {
        customUserAttributes.put(key, value);
        Log.i("Appboy", "Appboy stand-in: " + key + " = " + value);
        return true;
    }
}
