/*
 * Describes one activity as a page. The page name comes from its Page annotation, falling back to
 * its title; the entry also holds the activity's class name, a weak reference to it, custom data
 * and whether it lacks the DontTrack annotation. toJson emits only the name, the class name (as
 * "packageName") and the custom info.
 */
package io.jalvato.statistics.page;

import android.app.Activity;

import io.jalvato.internal.JsonConvertible;
import io.jalvato.internal.Param;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

class PageInfo implements JsonConvertible {

    public String name;
    public String componentName;
    /**
     * Weak, so keeping page info around does not keep a destroyed activity in memory.
     */
    public WeakReference<Activity> activity;
    public Param customInfo = new Param();
    public boolean isTrackable;

    public PageInfo() {

    }

    public PageInfo(Activity activity) {
        name = getPageName(activity);
        componentName = activity.getClass().getName();
        this.activity = new WeakReference<Activity>(activity);
        isTrackable = isActivityTrackable(activity);
    }

    private String getPageName(Activity activity) {
        Page pageAnnotation = activity.getClass().getAnnotation(Page.class);

        // The annotation wins over the title; e.g. @Page("Home") names the page Home whatever the
        // activity title is.
        return pageAnnotation != null ? pageAnnotation.value() : activity.getTitle().toString();
    }

    public String getComponentName() {
        return componentName;
    }

    @Override
    public JSONObject toJson() {
        return new Param()
                .put("name", name)
                .put("packageName", componentName)
                .put("customInfo", customInfo)
                .toJson();
    }

    private boolean isActivityTrackable(Activity activity) {
        return activity.getClass().getAnnotation(DontTrack.class) == null;
    }
}
