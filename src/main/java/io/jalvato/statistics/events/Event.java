/*
 * Base for tracked events: subclasses give a category and may override defaults of empty data,
 * always sendable, a no-op pre-send hook and not important.
 */
package io.jalvato.statistics.events;

import io.jalvato.internal.Param;
import io.jalvato.statistics.Tracker;

public abstract class Event {
    public abstract int getCategory();
    public Param getEventData(Tracker tracker) {
        return new Param();
    }
    public boolean canBeSent() {
        return true;
    }
    public void onBeforeSendingEvent() {}
    public boolean isImportant() { return false; }
}
