package io.jalvato.deeplink;

import android.net.Uri;
import android.os.Bundle;

/**
 * A link and its parameters. The bundle is made once, from the query, and the router adds the
 * parameters it captures from the path.
 */
public class Link {
    private final Uri uri;
    private Bundle bundle;

    public Link(String uri) {
        this.uri = Uri.parse(uri);
    }

    public Uri getUri() {
        return uri;
    }

    public Bundle toBundle() {
        if (bundle == null) {
            bundle = new Bundle();
            for (String key : uri.getQueryParameterNames()) {
                bundle.putString(key, uri.getQueryParameter(key));
            }
        }
        return bundle;
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
