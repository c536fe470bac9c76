/*
 * Builds the identifying strings for a clicked view. getElementId takes a tag the app set, else
 * the resource name. getElementInfo reads the visible content by widget kind and pairs it with the
 * class name. Missing values come back as empty strings, not null.
 */
package common;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import app.resources.R;

/**
 * What a click event says about its view: an element id, and the element's content and type.
 */
public class ViewElementHelper {

    /**
     * The element path the app set (AutoTrackManager.setViewElementPath), else the view's
     * resource id name, else "".
     */
    public static String getElementId(View view) {
        Object path = view.getTag(R.id.solar_engine_element_path);
        // An empty path tag is ignored and the resource id is tried.
        if (path instanceof String && !TextUtils.isEmpty((String) path)) {
            return (String) path;
        }
        if (view.getId() != View.NO_ID) {
            return view.getResources().getResourceEntryName(view.getId());
        }
        return "";
    }

    /**
     * The content (the text, a checked state, a rating or progress, else the content description)
     * and the type (the view's class name).
     */
    public static Pair<String, String> getElementInfo(View view) {
        CharSequence content;
        // CompoundButton is a TextView, so it must be tested first. A checked CheckBox labelled
        // "Agree" gives "Agree:true".
        if (view instanceof CompoundButton) {
            content = ((CompoundButton) view).getText() + ":" + ((CompoundButton) view).isChecked();
        } else if (view instanceof TextView) {
            content = ((TextView) view).getText();
        } else if (view instanceof RatingBar) {
            content = String.valueOf(((RatingBar) view).getRating());
        } else if (view instanceof ProgressBar) {
            content = String.valueOf(((ProgressBar) view).getProgress());
        } else {
            content = view.getContentDescription();
        }
        // A null content becomes "". The type is the fully qualified class name, such as
        // "android.widget.Button".
        return new Pair<>(content == null ? "" : content.toString(), view.getClass().getName());
    }
}
