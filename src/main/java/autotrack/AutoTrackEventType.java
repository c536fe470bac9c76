/*
 * Two auto-tracked event kinds: screen views and clicks.
 */
package autotrack;

public enum AutoTrackEventType {
   AutoTrackAppViewScreen,
   AutotrackAppClick;

   private AutoTrackEventType() {
   }
}
