/*
 * Sends campaign attribution to the Appboy SDK, finding its classes and methods by name at runtime
 * so this class compiles without the SDK. sendAttribution gets the Appboy instance for the context
 * and builds an AttributionData from four attribution fields. It sets that data on the current
 * user and stores three more fields as custom user attributes.
 */
package io.jalvato.integration;

import android.content.Context;

import io.jalvato.internal.log.Logger;
import io.jalvato.statistics.Attribution;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class AppboyIntegrator implements Integrator {
    @Override
    public void onInstall(Context context) {

    }

    @Override
    public void sendAttribution(Context context, Attribution attrib) {
        try {
            // Any missing class or method, or any exception from an invoked call, ends the whole
            // sequence in the single catch below, so later fields are not sent.
            Class<?> Appboy = Class.forName("com.appboy.Appboy");
            Method getInstance = Appboy.getMethod("getInstance", Context.class);
            Object appboy = getInstance.invoke(null, context);

            Method getCurrentUser = Appboy.getMethod("getCurrentUser");
            Object appboyUser = getCurrentUser.invoke(appboy);

            Class<?> AttributionData = Class.forName("com.appboy.models.outgoing.AttributionData");
            Constructor constructor = AttributionData.getConstructor(String.class, String.class, String.class, String.class);
            // The four values are passed in the order of the constructor's four String parameters:
            // channel, campaign, ad_group, ad_creative.
            Object attribData = constructor.newInstance(
                attrib.get("channel"),
                attrib.get("campaign"),
                attrib.get("ad_group"),
                attrib.get("ad_creative"));

            Class<?> AppboyUser = Class.forName("com.appboy.AppboyUser");
            Method setAttributionData = AppboyUser.getMethod("setAttributionData", AttributionData);
            setAttributionData.invoke(appboyUser, attribData);

            Method setUserAttr = AppboyUser.getMethod("setCustomUserAttribute", String.class, String.class);
            setUserAttr.invoke(appboyUser, "content", attrib.get("content"));
            setUserAttr.invoke(appboyUser, "medium", attrib.get("medium"));
            setUserAttr.invoke(appboyUser, "term", attrib.get("term"));

            Logger.d("Sent attribution data to Appboy.");
        } catch (Exception err) {
            Logger.e("Appboy SDK not found! Please integrate Appboy SDK to your app first.", err);
        }
    }
}
