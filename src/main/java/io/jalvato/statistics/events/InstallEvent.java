/*
 * Reports an app install under category 9161 and is marked important. It sends Config's install
 * time together with the referrer, and maybePut leaves the referrer out when it is null.
 */
package io.jalvato.statistics.events;

import io.jalvato.Config;
import io.jalvato.internal.Param;
import io.jalvato.statistics.Tracker;

public class InstallEvent extends Event {

    private static final int EVENT_CATEGORY = 9161;

    private String referrer;
    private long installTime;

    public InstallEvent(String referrer) {
        this.referrer = referrer;
        // Read once at construction, so the time sent stays fixed even if the event is sent later.
        this.installTime = Config.getInstance().getInstallTime();
    }

    @Override
    public Param getEventData(Tracker tracker) {
        return new Param()
                .put("systemInstallTimestamp", installTime)
                .maybePut("googleReferrer", referrer);
    }

    @Override
    public int getCategory() {
        return EVENT_CATEGORY;
    }

    @Override
    public boolean isImportant() {
        return true;
    }
}
