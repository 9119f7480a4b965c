package io.jalvato.statistics.events;

/**
 * Sent when the app has gone to the background. The tracker adds its data.
 */
public class BackgroundEvent extends Event {
    private static final int EVENT_CATEGORY = 9164;

    @Override
    public int getCategory() {
        return EVENT_CATEGORY;
    }
}
