package app.tracking3;

import android.content.Context;

import config.ConfigResult;

public class AdTrackerHolder {
    public ConfigResult tracker;

    public AdTrackerHolder(Context context, String cpRequestId, ConfigResult bindTracker) {
        this.tracker = bindTracker;
    }


    /**
     * Never returns null: with no bound tracker an empty ConfigResult is created and kept.
     */
    public ConfigResult getConfigResult() {
        if (this.tracker == null) {
            this.tracker = new ConfigResult();
        }
        return this.tracker;
    }

    public void release() {
    }
}
