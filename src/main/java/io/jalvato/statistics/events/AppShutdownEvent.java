package io.jalvato.statistics.events;

/**
 * Sent when every tracked activity has been gone for a while. The tracker adds its data.
 */
public class AppShutdownEvent extends Event {
    private static final int EVENT_CATEGORY = 9165;

    @Override
    public int getCategory() {
        return EVENT_CATEGORY;
    }
}
