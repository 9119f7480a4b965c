/*
 * Stand-in of the Appboy SDK's attribution data (an outside SDK that no registry serves).
 */
package com.appboy.models.outgoing;

public class AttributionData {
    public final String network;
    public final String campaign;
    public final String adGroup;
    public final String creative;

    public AttributionData(String network, String campaign, String adGroup, String creative) {
        this.network = network;
        this.campaign = campaign;
        this.adGroup = adGroup;
        this.creative = creative;
    }

    @Override
    public String toString() {
        return "network=" + network + ", campaign=" + campaign + ", adGroup=" + adGroup + ", creative=" + creative;
    }
}
