package kr.co.calrezo.pentacleapp;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.Uri;

import io.jalvato.AppHarness;
import io.jalvato.DeepLinkActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.ApiServer;

/**
 * The app's start, with Robolectric as the host (see README): Robolectric creates MyApplication
 * from the manifest; this sends the install referrer, opens a link in DeepLinkActivity as a browser
 * would, sends the app to the background, ends its activities and lets time pass for the delays.
 * Options: -Dreferrer, -Dlink, and for the API server stand-in -Ddeeplink (a deferred deep link)
 * and -Dsimplelink (the attribution result).
 */
public class AppStart extends AppHarness {

    private static void step(String what) {
        System.out.println("\n=== " + what);
    }

    @Test
    public void run() {
        server.deferredDeepLink = System.getProperty("deeplink");
        server.simplelink = System.getProperty("simplelink");

        step("INSTALL_REFERRER broadcast");
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", System.getProperty("referrer", "utm_source=start")));
        advance(0);

        String link = System.getProperty("link", "pentacle://app/users/42?jalvato=1");
        step("Open " + link + " in DeepLinkActivity");
        ActivityController<DeepLinkActivity> activity = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)).setup();
        advance(800);
        awaitEvent(9161);
        drain();
        drain();

        step("App goes to the background");
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        advance(800);
        awaitEvent(9164);

        step("Activities end");
        activity.pause().stop().destroy();
        advance(700);
        awaitEvent(9165);
        drain();

        step("The API server received");
        for (ApiServer.Request request : server.requests("/")) {
            System.out.println(request.method + " " + request.path);
        }
    }
}
