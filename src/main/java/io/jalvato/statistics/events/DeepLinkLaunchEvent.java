/*
 * Reports that the app was opened through a deep link. Its category and the extra install
 * timestamp both depend on whether Config reports a first launch. trackJalvatoLinkOnly can limit
 * sending to links that DeepLink.isFromJalvato accepts, and the pre-send hook marks the shared
 * DeepLinkStatus as DEEP_LINK_CLICKED.
 */
package io.jalvato.statistics.events;

import io.jalvato.Config;
import io.jalvato.deeplink.DeepLink;
import io.jalvato.internal.Param;
import io.jalvato.statistics.DeepLinkStatus;
import io.jalvato.statistics.Tracker;

public class DeepLinkLaunchEvent extends Event {

    private static final int LAUNCH_EVENT_CATEGORY = 9162;
    private static final int FIRST_LAUNCH_EVENT_CATEGORY = 9163;

    /**
     * When true, only links accepted by DeepLink.isFromJalvato are sent.
     */
    public static boolean trackJalvatoLinkOnly = false;

    private String deeplinkUri;
    private DeepLinkStatus deepLinkState;

    public DeepLinkLaunchEvent(DeepLink deepLink) {
        // Delegates with the link's string form, so both constructors store the same kind of
        // value.
        this(deepLink.toString());
    }

    public DeepLinkLaunchEvent(String deepLinkUri) {
        this.deepLinkState = DeepLinkStatus.getInstance();
        this.deeplinkUri = deepLinkUri;
    }

    @Override
    public void onBeforeSendingEvent() {
        super.onBeforeSendingEvent();
        deepLinkState.setState(DeepLinkStatus.State.DEEP_LINK_CLICKED);
    }

    @Override
    public Param getEventData(Tracker tracker) {
        Param data = new Param()
                .put("deeplink", deeplinkUri);

        // On a first launch the install time is added, matching the first-launch category that
        // getCategory picks under the same check.
        if (Config.getInstance().isFirstTime()) {
            data.put("systemInstallTimestamp", Config.getInstance().getInstallTime());
        }

        return data;
    }

    @Override
    public boolean canBeSent() {
        // With the flag off every link passes; with it on, only links that isFromJalvato accepts
        // are sent.
        return !trackJalvatoLinkOnly || DeepLink.isFromJalvato(deeplinkUri);
    }

    @Override
    public int getCategory() {
        if (Config.getInstance().isFirstTime()) {
            return FIRST_LAUNCH_EVENT_CATEGORY;
        } else {
            return LAUNCH_EVENT_CATEGORY;
        }
    }
}
