/*
 * Carries one ad impression as a TrackEvent. The constructor stamps the impression event name from
 * TrackEventType, and plain public fields with getters and setters hold the network, format, ids,
 * unit, revenue, placement and rewarded flag.
 */
package analytics.events;

import app.track.TrackEventType;

/**
 * 广告事件
 */
public class AdImpressionEvent extends TrackEvent {

    /**
     * 广告渠道
     */
    public String adNetwork;

    /**
     * 广告格式[开屏/信息流/激励视频/插屏/横幅等]
     */
    public String adFormat;

    /**
     * 广告ID
     */
    public String adId;

    /**
     * 单次请求广告个数
     */
    public int adCount;

    /**
     * 广告单元id
     */
    public String adUnit;

    /**
     * 广告收益
     */
    public double adRevenue;

    /**
     * 广告展示插入位置
     */
    public String adPlacement;

    /**
     * 是否激励广告
     */
    public boolean rewarded;

    /**
     * The event type is fixed here, so every instance reports as an application impression without
     * the caller setting it. Until the setters run, fields keep Java defaults: null strings, 0
     * count, 0.0 revenue, false rewarded.
     */
    public AdImpressionEvent() {
        super.setEventType(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_IMPRESSION.getTrackEventName());
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public String getAdId() {
        return adId;
    }

    public int getAdCount() {
        return adCount;
    }

    public String getAdUnit() {
        return adUnit;
    }

    /**
     * Revenue is kept as a raw double and this class has no currency field, so its unit is
     * whatever the caller uses.
     */
    public double getAdRevenue() {
        return adRevenue;
    }

    public String getAdPlacement() {
        return adPlacement;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void setAdNetwork(String adNetwork) {
        this.adNetwork = adNetwork;
    }

    public void setAdFormat(String adFormat) {
        this.adFormat = adFormat;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * There is no range check, so a zero or negative count is stored as given.
     */
    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public void setAdRevenue(double adRevenue) {
        this.adRevenue = adRevenue;
    }

    public void setAdPlacement(String adPlacement) {
        this.adPlacement = adPlacement;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }
}
