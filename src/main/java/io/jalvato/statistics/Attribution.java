/*
 * Keeps seven marketing attribution values in memory and persists them under "attr:"-prefixed keys
 * of the shared Config. load restores them from Config. updateFromServer asynchronously fetches
 * the attributed touchpoint for this device's UUID and, when that touchpoint carries a simplelink
 * URI, merges the link's query parameters into the map. Values are written back to Config and
 * handed to IntegrationManager only when at least one value actually changes, so a repeated
 * identical response causes no write or re-send.
 */
package io.jalvato.statistics;

import android.content.Context;
import android.net.Uri;

import io.jalvato.JalvaTo;
import io.jalvato.Config;
import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.integration.IntegrationManager;
import io.jalvato.internal.log.Logger;
import io.jalvato.internal.networking.ABRequest;
import io.jalvato.internal.networking.ABResponse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Attribution {

    private static final String NAMESPACE = "attr:";
    /**
     * The fixed key set: every load, save, merge and get works from this list, so a key not listed
     * here is neither stored nor accepted.
     */
    private static final List<String> ATTR_KEYS = Arrays.asList("channel", "campaign", "ad_group", "ad_creative", "content", "medium", "term");

    /**
     * Package-visible map from key to value; a key maps to null when nothing was ever stored for
     * it.
     */
    Map<String, String> attrData = new HashMap<>();

    public void load() {
        Config config = Config.getInstance();

        for(String key : ATTR_KEYS) {
            // Config's default here is null, so a missing key becomes an explicit null entry
            // rather than an absent one.
            attrData.put(key, config.getString(NAMESPACE+key, null));
        }
    }

    public void updateFromServer(final Context context) {
        String requestUrl =
                "/api/v2/apps/" + JalvaTo.appId +  "/events/mobile-app/9163/attribution-result" +
                "?device_uuid=" + DeviceInfo.getInstance().getUUID();

        new ABRequest("GET", requestUrl).callAsync(new ABRequest.Callback() {
            @Override
            public void done(ABRequest request, ABResponse response) {
                try{
                    // A missing "resource" or "attributedTouchpoint" object, or a malformed body,
                    // throws into the catch below and leaves attrData untouched.
                    JSONObject data = new JSONObject(response.body)
                            .getJSONObject("resource")
                            .getJSONObject("attributedTouchpoint");

                    if(data.has("simplelink")) {
                        Uri simpleLinkUri = Uri.parse(data.getString("simplelink"));
                        saveOnlyChanged(simpleLinkUri, context);
                    }
                } catch (Throwable e) {
                    Logger.wtf("Failed to update attribution data.", e);
                }
            }
        });
    }

    private void saveOnlyChanged(Uri simpleLinkUri, Context context) {
        boolean changed = false;

        for (String key : ATTR_KEYS) {
            String previousValue = attrData.get(key);
            String newValue = simpleLinkUri.getQueryParameter(key);

            // A parameter absent from the link (null) never clears a stored value; e.g. stored
            // campaign "a" and link "?channel=x" updates only channel and keeps campaign "a".
            if (newValue != null && !newValue.equals(previousValue)) {
                attrData.put(key, newValue);
                changed = true;
            }
        }

        if (changed) {
            save();
            IntegrationManager.sendAttribution(this, context);
        }
    }

    private void save() {
        Config config = Config.getInstance();

        for (String key : ATTR_KEYS) {
            // Every key is written, null values included, and then persisted with a single save
            // call.
            config.put(NAMESPACE+key, attrData.get(key));
        }
        config.save();
        Logger.v("Updated attribution info");
    }

    public String get(String key) {
        if (!ATTR_KEYS.contains(key)) {
            throw new IllegalArgumentException("Unknown key : " + key);
        }
        return attrData.get(key);
    }
}
