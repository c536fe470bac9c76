/*
 * View-browse event holding a reference to the viewed View plus inherited custom properties. It
 * has no toString of its own, so it prints only the custom properties through BaseEventModel.
 */
package analytics.events;

import android.view.View;

import org.json.JSONObject;

/**
 * 视图浏览事件
 */
public class ViewEventModel extends BaseEventModel {

    //浏览的视图
    public View view;

    public ViewEventModel() {
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public ViewEventModel(View view, JSONObject customProperties) {
        this.view = view;
        setCustomProperties(customProperties);
    }

}
