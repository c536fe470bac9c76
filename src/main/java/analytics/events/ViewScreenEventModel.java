/*
 * Screen-browse event holding a reference to the viewed Activity plus inherited custom properties.
 */
package analytics.events;

import android.app.Activity;

import org.json.JSONObject;

/**
 * 页面浏览事件
 */
public class ViewScreenEventModel extends BaseEventModel {

    //浏览的页面
    public Activity activity;

    public ViewScreenEventModel() {
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Prints only the Activity's own toString text; custom properties are not included.
     */
    @Override
    public String toString() {
        return "SEViewScreenModel{" +
                "activity=" + activity +
                '}';
    }

    /**
     * Stores the Activity reference as given.
     */
    public ViewScreenEventModel(Activity activity, JSONObject customProperties) {
        this.activity = activity;
        setCustomProperties(customProperties);
    }

}
