/*
 * Stores the referrer extra of the received broadcast under KEY_REFERRER and applies it, so the
 * install event can carry it. A null context or intent is ignored.
 */
package io.jalvato;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the install referrer for the install event.
 */
public class DeferredLinkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        Config config = Config.getInstance();
        config.put(Config.KEY_REFERRER, intent.getStringExtra("referrer"));
        config.save();
    }
}
