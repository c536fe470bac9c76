/*
 * Contract for an auto-tracked event: its name plus JSON properties.
 */
package autotrack;

import org.json.JSONObject;

public interface AutoTrackEventData {
   String getEventName();

   JSONObject getProperties();
}
