package io.jalvato;

import android.app.Activity;
import android.os.Bundle;

import io.jalvato.deeplink.DeepLink;

/**
 * Receives the app's deep links: tracks the launch, routes the link and closes.
 */
public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JalvaTo.getTracker().onNewIntent(getIntent());

        DeepLink deepLink = DeepLink.fromActivity(this);
        if (deepLink != null) {
            DeepLink.getRouter().callHandlers(deepLink, this);
        }
        finish();
    }
}
