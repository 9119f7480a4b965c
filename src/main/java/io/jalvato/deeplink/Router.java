/*
 * Dispatches an incoming deep link. Registered filters may veto it, every general handler is
 * notified, and then the first route whose path pattern fits the link's path decides where the
 * link goes. Routes are Layers kept in registration order. Each Layer turns its pattern into
 * lowercase path segments once. On a match it copies any {{name}} placeholder values into the
 * link's bundle, and the route's target is either an activity class to launch or a
 * DeepLink.Handler to call.
 */
package io.jalvato.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import io.jalvato.internal.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class Router {

    /**
     * Used only when no route matches. As with route targets, only a Class or a DeepLink.Handler
     * is acted on, and any other object is ignored.
     */
    Object defaultHandler;
    /**
     * Searched front to back, so a route added earlier wins over a later one that also fits.
     */
    List<Layer> layerStack = new ArrayList<Layer>();
    List<DeepLink.Filter> filters = new ArrayList<DeepLink.Filter>();
    List<DeepLink.Handler> handlers = new ArrayList<DeepLink.Handler>();

    /**
     * Package-private, so instances are made inside this package, as DeepLink.init does.
     */
    Router() {}

    public void addRoute(String url, Object handler) {
        layerStack.add(new Layer(url, handler));
    }

    public void filter(DeepLink.Filter handler) {
        filters.add(handler);
    }

    public void addHandler(DeepLink.Handler handler) {
        handlers.add(handler);
    }

    public void setDefaultHandler(Object defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    /**
     * Find match handler with given url
     *
     * @return handler
     */
    Object findMatches(DeepLink deepLink) {
        for (Layer route : layerStack) {
            Object match = route.match(deepLink);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    /**
     * Proceed deep link
     *
     * @param deepLink The DeepLink info
     * @param context The Context
     * @return true if matched handlers is found and call, otherwise, false
     */
    public boolean callHandlers(DeepLink deepLink, Context context) {
        // Stays true only when a route matched. On a miss the default handler still runs, but the
        // method then reports false.
        boolean result = true;

        // A filter returning true stops everything: no handler is notified, nothing is launched,
        // and false is returned.
        for (DeepLink.Filter filter : filters) {
            if (filter.filter(context, deepLink)) {
                return false;
            }
        }

        // General handlers see every link that passes the filters, before route matching and
        // whether or not a route matches.
        for (DeepLink.Handler handler : handlers) {
            handler.onLink(context, deepLink);
        }

        Object handler = findMatches(deepLink);
        if (handler == null) {
            Logger.i("No match route found with URL : " + deepLink.getUri());
            if (defaultHandler != null) {
                handler = defaultHandler;
            }
            result = false;
        }

        // A Class target is started as an activity. It gets the bundle from toBundle(), which
        // holds any captured placeholders, plus the boolean extra "jalvato" and the link's URI as
        // data.
        if (handler instanceof Class<?>) {
            Intent intent = new Intent(context, (Class<?>) handler);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtras(deepLink.toBundle());
            intent.putExtra("jalvato", true);
            intent.setData(deepLink.getUri());

            // Starting an activity from a non-Activity context, such as the application context,
            // requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (handler instanceof DeepLink.Handler) {
            ((DeepLink.Handler) handler).onLink(context, deepLink);
        }
        return result;
    }


    static class Layer {

        public List<String> pathSegments;
        public Object handler;

        /**
         * Normalizes the rule: one trailing slash is removed, a leading slash is added, and
         * everything is lowercased. For example, "Item/{{ID}}/" becomes "/item/{{id}}" with
         * segments ["item", "{{id}}"], so placeholder keys end up lowercase too.
         */
        public Layer(String rule, Object handler) {
            if (rule.endsWith("/")) {
                rule = rule.substring(0, rule.length() - 1);
            }
            if (!rule.startsWith("/")){
                rule = "/" + rule;
            }
            rule = rule.toLowerCase();

            this.pathSegments = Uri.parse(rule).getPathSegments();
            this.handler = handler;
        }

        /**
         * Match path
         *
         * @return Return matched handler.
         *         If match rule not found, returns null.
         */
        public Object match(DeepLink deepLink) {
            List<String> splitUrl = deepLink.getUri().getPathSegments();

            if (splitUrl.size() == pathSegments.size()) {
                Bundle params = new Bundle();
                int index = 0;
                for (String piece : pathSegments) {
                    // URL pieces are lowercased, which makes literal matching case-insensitive and
                    // stores captured values in lowercase.
                    String urlPiece = splitUrl.get(index++).toLowerCase();

                    if (piece.startsWith("{{")  && piece.endsWith("}}")) {
                        String key = piece.substring(2, piece.length() - 2);
                        params.putString(key, urlPiece);
                    } else if (piece.equals("*")) {
                        // Stops checking the remaining segments; placeholders after the "*" are
                        // not captured.
                        break;
                    } else if (!piece.equals(urlPiece)) {
                        return null;
                    }
                }

                // Params are added only once every compared segment fits, because a mismatch
                // returns null above without touching the link. For example, rule "/item/{{id}}"
                // with path "/Item/AB7" adds id="ab7".
                deepLink.toBundle().putAll(params);
                return handler;
            }

            return null;
        }
    }
}
