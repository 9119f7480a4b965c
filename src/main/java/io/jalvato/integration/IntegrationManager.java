/*
 * Keeps a static, process-wide list of integrators and fans install and attribution notices out to
 * each one in registration order.
 */
package io.jalvato.integration;

import android.content.Context;

import io.jalvato.statistics.Attribution;

import java.util.ArrayList;
import java.util.List;

public class IntegrationManager {

    static List<Integrator> integrators = new ArrayList<>();

    public static void registerIntegration(Integrator integrator) {
        // Duplicates are not checked, so an integrator registered twice is notified twice.
        integrators.add(integrator);
    }

    public static Integrator getIntegratorByClass(Class<? extends Integrator> integratorClass) {
        for (Integrator integrator : integrators) {
            // Matches the exact runtime class, so subclasses do not match; the first registered
            // match wins, and null means none was registered.
            if (integrator.getClass().equals(integratorClass)) return integrator;
        }
        return null;
    }

    public static void notifyInstalled(Context context) {
        for (Integrator integrator : integrators) {
            integrator.onInstall(context);
        }
    }

    public static void sendAttribution(Attribution attrib, Context context) {
        for (Integrator integrator : integrators) {
            integrator.sendAttribution(context, attrib);
        }
    }

    public static void unregisterAll() {
        integrators.clear();
    }
}
