package io.jalvato.integration;

import android.content.Context;

import io.jalvato.statistics.Attribution;

/**
 * Another SDK that is told of the install and of attribution changes.
 */
public interface Integrator {
    void onInstall(Context context);

    void sendAttribution(Context context, Attribution attrib);
}
