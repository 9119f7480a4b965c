/*
 * Sends an install event that carries the stored referrer. In the callback it marks the install as
 * recorded, opens any deferred deep link, refreshes the attribution and notifies integrations.
 */
package io.jalvato.statistics;

import android.content.Context;
import android.content.Intent;

import io.jalvato.Config;
import io.jalvato.JalvaTo;
import io.jalvato.deeplink.DeepLink;
import io.jalvato.integration.IntegrationManager;
import io.jalvato.statistics.events.InstallEvent;

import org.json.JSONObject;

/**
 * Runs on the first session of a fresh install.
 */
public class Installer {

    public static void install(final Context context) {
        final Config config = Config.getInstance();

        // The referrer is null when no referrer broadcast has been stored.
        JalvaTo.getTracker().call(new InstallEvent(config.getString(Config.KEY_REFERRER, null)), new Tracker.EventCallback() {
            @Override
            public void done(JSONObject data) throws Exception {
                config.recordInstall();

                // A deferred deep link is opened only if no deep link was opened in this session.
                if (data.has("deeplink")
                        && DeepLinkStatus.getInstance().getState() != DeepLinkStatus.State.DEEP_LINK_CLICKED) {
                    Intent intent = DeepLink.createIntent(data.getString("deeplink"));
                    // The context may not be an activity, and starting an activity from a context
                    // that isn't one needs a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

                Attribution attribution = new Attribution();
                attribution.load();
                attribution.updateFromServer(context);

                IntegrationManager.notifyInstalled(context);
            }
        });
    }
}
