package app.tracking3;

import android.content.Context;

import config.ConfigResult;

public class AdTrackerHolder {
    public ConfigResult configResult;

    public AdTrackerHolder(Context context, String appKey, ConfigResult configResult) {
        this.configResult = configResult;
    }


    /**
     * Never returns null: with no bound config result an empty ConfigResult is created and kept.
     */
    public ConfigResult getConfigResult() {
        if (this.configResult == null) {
            this.configResult = new ConfigResult();
        }
        return this.configResult;
    }

    public void release() {
    }
}
