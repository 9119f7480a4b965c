/*
 * Checks that Attribution takes its fields from the query of the simplelink the server returns. It
 * stores them so that a fresh instance can load them, and forwards them to each registered
 * Integrator. For AppboyIntegrator, forwarding sets Appboy's attribution data and a custom
 * attribute.
 */
package io.jalvato.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.appboy.Appboy;
import com.appboy.AppboyUser;

import io.jalvato.AppHarness;
import io.jalvato.integration.AppboyIntegrator;
import io.jalvato.integration.IntegrationManager;
import io.jalvato.integration.Integrator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AttributionTest extends AppHarness {

    @Test
    public void attributionIsSavedRestoredAndForwarded() {
        server.simplelink = "https://link.example/?channel=naver&campaign=spring";
        final List<String> forwarded = new ArrayList<>();
        IntegrationManager.registerIntegration(new Integrator() {
            public void onInstall(Context context) {
            }

            public void sendAttribution(Context context, Attribution attrib) {
                // Records only the channel of each forwarded attribution, so the list's size
                // counts the forwards.
                forwarded.add(attrib.get("channel"));
            }
        });

        Attribution attribution = new Attribution();
        attribution.load();
        attribution.updateFromServer(app);
        await("attribution forwarded", () -> forwarded.size() == 1);
        assertEquals("naver", forwarded.get(0));

        final Attribution restored = new Attribution();
        restored.load();
        assertEquals("spring", restored.get("campaign"));
        // A key Attribution knows but the link lacks reads as null, while a key Attribution does
        // not accept throws.
        assertNull(restored.get("term"));
        assertThrows(IllegalArgumentException.class, () -> restored.get("country"));

        // the same answer again changes nothing, so nothing is forwarded
        restored.updateFromServer(app);
        // Waits until the server has seen both attribution-result requests and then drains, so the
        // unchanged count is checked after the second answer was handled.
        await("second answer", () -> server.requests("attribution-result").size() == 2);
        drain();
        assertEquals(1, forwarded.size());
    }

    @Test
    public void appboyReceivesTheAttribution() {
        // The query keys map as channel to network, ad_group to adGroup and ad_creative to
        // creative, while medium becomes a custom user attribute instead.
        server.simplelink = "https://link.example/?channel=fb&campaign=c1&ad_group=g1&ad_creative=cr1&medium=cpc";
        IntegrationManager.registerIntegration(new AppboyIntegrator());

        Attribution attribution = new Attribution();
        attribution.load();
        attribution.updateFromServer(app);

        final AppboyUser user = Appboy.getInstance(app).getCurrentUser();
        await("appboy attribution", () -> user.attributionData != null);
        assertEquals("fb", user.attributionData.network);
        assertEquals("c1", user.attributionData.campaign);
        assertEquals("g1", user.attributionData.adGroup);
        assertEquals("cr1", user.attributionData.creative);
        assertEquals("cpc", user.customUserAttributes.get("medium"));
    }
}
