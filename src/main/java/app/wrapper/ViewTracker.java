/*
 * Turns a click on a view into an app-click event and sends it through the SDK's app tracker,
 * carrying any JSON properties attached to the view.
 */
package app.wrapper;

import android.view.View;

import org.json.JSONObject;

import analytics.events.ViewEventModel;
import app.resources.R;
import app.tracking3.EventFactory;
import app.tracking3.SdkCore;
import autotrack.AutoTrackManager;

/**
 * The click auto-track of the wrapped listeners: a click event for the view, with the properties
 * the app set on it (AutoTrackManager.setViewExtraJson), unless click auto-track is off or the view
 * or its class is ignored.
 */
public class ViewTracker {

    public static void trackView(View view) {
        AutoTrackManager autoTrack = AutoTrackManager.getInstance();
        // The checks short-circuit in order, so a null view never reaches isViewIgnored, and
        // nothing is tracked before the SDK is initialized.
        if (view == null || !autoTrack.isClickEnabled() || autoTrack.isViewIgnored(view)
                || !SdkCore.getInstance().isInitialized()) {
            return;
        }
        Object properties = view.getTag(R.id.solar_engine_event_properties_json);
        // A tag of any type other than JSONObject is ignored, and the model then gets null
        // properties.
        ViewEventModel model = new ViewEventModel(view, properties instanceof JSONObject ? (JSONObject) properties : null);
        SdkCore.getInstance().getAppTracker().trackEvent(EventFactory.createAppClickEvent(model, false));
    }
}
