/*
 * Builds a goal event's payload from the goal category, the value if one was set, the subclass's
 * semantic attributes and the custom attributes, in that key order.
 */
package io.jalvato.statistics.events;

import io.jalvato.internal.Param;
import io.jalvato.statistics.Tracker;

/**
 * A goal reached in the app, named by its goal category. Subclasses describe it in semantic
 * attributes; anything else goes in custom attributes.
 */
public class GoalEvent extends Event {
    private static final int EVENT_CATEGORY = 9167;

    private String goalCategory;
    /**
     * Boxed so that an unset value stays null and maybePut leaves it out, instead of sending 0.
     */
    private Double value;
    private Param customAttributes = new Param();

    public GoalEvent(String category) {
        this.goalCategory = category;
    }

    public GoalEvent setValue(double value) {
        this.value = value;
        return this;
    }

    public GoalEvent setCustomAttribute(String key, Object value) {
        customAttributes.put(key, value);
        return this;
    }

    /**
     * Empty unless a subclass overrides it. A new Param is made on each call.
     */
    protected Param getSemanticAttributes() {
        return new Param();
    }

    @Override
    public Param getEventData(Tracker tracker) {
        return new Param()
                .put("goalCategory", goalCategory)
                .maybePut("value", value)
                .put("semanticAttributes", getSemanticAttributes())
                .put("customAttributes", customAttributes);
    }

    @Override
    public int getCategory() {
        return EVENT_CATEGORY;
    }
}
