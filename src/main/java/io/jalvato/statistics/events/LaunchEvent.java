package io.jalvato.statistics.events;

/**
 * Sent when a session starts after the first one. The tracker adds its data.
 */
public class LaunchEvent extends Event {
    private static final int EVENT_CATEGORY = 9162;

    @Override
    public int getCategory() {
        return EVENT_CATEGORY;
    }
}
