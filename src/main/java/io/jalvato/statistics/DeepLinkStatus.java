/*
 * Process-wide singleton recording whether a deep link was clicked; it starts as IDLE, and
 * DeepLinkLaunchEvent sets DEEP_LINK_CLICKED just before sending.
 */
package io.jalvato.statistics;

import io.jalvato.internal.StateOwner;

public class DeepLinkStatus extends StateOwner<DeepLinkStatus.State> {
    private static DeepLinkStatus instance = new DeepLinkStatus();
    public static DeepLinkStatus getInstance() {
        return instance;
    }

    public enum State {
        IDLE,
        DEEP_LINK_CLICKED
    }

    DeepLinkStatus() {
        clear();
    }

    public void clear() {
        setState(State.IDLE);
    }
}
