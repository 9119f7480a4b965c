/*
 * Runs the first session of a fresh install against the test server. The install event carries the
 * referrer from the INSTALL_REFERRER broadcast and the install time, and the attribution is
 * stored. Each Integrator's onInstall runs once, and the deferred deep link in the server's answer
 * is opened unless a link was opened already.
 */
package io.jalvato.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.jalvato.AppHarness;
import io.jalvato.Config;
import io.jalvato.DeepLinkActivity;
import io.jalvato.integration.IntegrationManager;
import io.jalvato.integration.Integrator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class InstallerTest extends AppHarness {

    @Test
    public void firstSessionSendsTheInstallAndOpensTheDeferredLink() throws Exception {
        server.deferredDeepLink = "pentacle://promo/42";
        server.simplelink = "https://link.example/?channel=mail";
        final List<String> installed = new ArrayList<>();
        IntegrationManager.registerIntegration(new Integrator() {
            public void onInstall(Context context) {
                installed.add("installed");
            }

            public void sendAttribution(Context context, Attribution attrib) {
            }
        });
        // Sent before any activity starts; the install event below must carry this referrer
        // string.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=test"));

        Robolectric.buildActivity(Activity.class).setup();
        advance(800);

        JSONObject data = awaitEvent(9161).getJSONObject("eventData");
        assertEquals("utm_source=test", data.getString("googleReferrer"));
        assertEquals(Config.getInstance().getInstallTime(), data.getLong("systemInstallTimestamp"));
        await("attribution", () -> "mail".equals(Config.getInstance().getString("attr:channel", null)));
        // The deferred link is started as an activity whose data is the link the server returned.
        assertEquals("pentacle://promo/42", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(1, installed.size());
        assertFalse(Config.getInstance().isFirstTime());
    }

    @Test
    public void deferredLinkIsNotOpenedOverALinkAlreadyOpened() {
        server.deferredDeepLink = "pentacle://promo/42";

        // A browsable VIEW intent opens DeepLinkActivity first, as a browser would, so a link is
        // already open when the install answer with the deferred link comes back.
        Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("pentacle://home"))
                        .addCategory(Intent.CATEGORY_BROWSABLE)).setup();
        advance(800);

        awaitEvent(9161);
        // Waiting until the install is recorded puts the check below after the install answer was
        // handled.
        await("install recorded", () -> !Config.getInstance().isFirstTime());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
