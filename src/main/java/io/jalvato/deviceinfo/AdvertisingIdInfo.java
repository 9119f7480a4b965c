package io.jalvato.deviceinfo;

/**
 * The advertising ID and whether the user limits ad tracking.
 */
class AdvertisingIdInfo {
    public String id;
    public boolean isLAT;

    public AdvertisingIdInfo(String id, boolean isLAT) {
        this.id = id;
        this.isLAT = isLAT;
    }

    public String getId() {
        return id;
    }
}
