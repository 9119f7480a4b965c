package io.jalvato.statistics.events;

/**
 * Sent when another trackable activity is resumed, with page tracking on. The tracker adds its data.
 */
public class PageViewEvent extends Event {
    private static final int EVENT_CATEGORY = 9166;

    @Override
    public int getCategory() {
        return EVENT_CATEGORY;
    }
}
