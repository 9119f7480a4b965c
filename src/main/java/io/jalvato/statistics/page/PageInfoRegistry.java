package io.jalvato.statistics.page;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * The pages of the app's activities, held without keeping the activities alive, and the current
 * page.
 */
public class PageInfoRegistry {

    private final Map<Activity, PageInfo> pages = new WeakHashMap<>();

    /**
     * No page until the first activity is resumed.
     */
    PageInfo currentPageInfo = new PageInfo();

    public void register(Activity activity) {
        getPageInfo(activity);
    }

    public boolean isTrackable(Activity activity) {
        return getPageInfo(activity).isTrackable;
    }

    public void setCurrentPage(Activity activity) {
        currentPageInfo = getPageInfo(activity);
    }

    public JSONObject getCurrentPageData() {
        return currentPageInfo.toJson();
    }

    private PageInfo getPageInfo(Activity activity) {
        PageInfo pageInfo = pages.get(activity);
        if (pageInfo == null) {
            pageInfo = new PageInfo(activity);
            pages.put(activity, pageInfo);
        }
        return pageInfo;
    }
}
