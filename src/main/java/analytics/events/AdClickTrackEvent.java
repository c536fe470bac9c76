/*
 * Ad click record on the TrackEvent path, carrying the same four ad fields as AdClickEventModel as
 * public fields with getters and setters.
 */
package analytics.events;

import app.track.TrackEventType;

/**
 * 广告点击埋点统计
 */
public class AdClickTrackEvent extends TrackEvent {

    public String adPlatform;
    public String mediationPlatform;
    public int adType;
    public String adNetworkAdId;

    /**
     * Fixes the event type at construction to the track event name of the ad-click TrackEventType
     * constant, so callers only fill in the ad fields.
     */
    public AdClickTrackEvent() {
        super.setEventType(TrackEventType.TRACK_EVENT_TYPE_AD_CLICK.getTrackEventName());
    }

    public String getAdNetworkAdId() {
        return adNetworkAdId;
    }

    public String getAdPlatform() {
        return adPlatform;
    }

    public int getAdType() {
        return adType;
    }

    public String getMediationPlatform() {
        return mediationPlatform;
    }

    public void setAdNetworkAdId(String adNetworkAdId) {
        this.adNetworkAdId = adNetworkAdId;
    }

    public void setAdPlatform(String adPlatform) {
        this.adPlatform = adPlatform;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setMediationPlatform(String mediationPlatform) {
        this.mediationPlatform = mediationPlatform;
    }
}
