/*
 * Data holder for one ad impression: network platform, optional mediation platform, ad type,
 * network app ID, ad unit ID, estimated eCPM, currency and whether rendering succeeded, plus
 * inherited custom properties. Fields are filled either through setters after the no-arg
 * constructor or all at once through the full constructor, and neither path validates anything.
 */
package analytics.events;

import org.json.JSONObject;

/**
 * 广告曝光公共类型
 */
public class AdImpressionEventModel extends BaseEventModel {


    /**
     * 广告平台
     */
    public String adNetworkPlatform;
    /**
     * 中介平台（可选）
     */
    public String mediationPlatform;
    /**
     * 广告类型
     */
    public int adType;
    /**
     * 广告平台AppID，也可以用AppID用作备注字段
     */
    public String adNetworkAppId;
    /**
     * 广告单元ID（可选）
     */
    public String adNetworkAdId;
    /**
     * 渠道算出来的出价（可选，如果没有预估ecpm可以不传）
     */
    public double ecpm;
    /**
     * 货币类型（可选）
     */
    public String currencyType;
    /**
     * 广告渲染是否成功
     */
    public boolean renderSuccess;

    /**
     * Leaves ecpm at 0.0, renderSuccess at false and adType at 0 until the setters run, so an
     * unset eCPM cannot be told apart from a real zero.
     */
    public AdImpressionEventModel() {
    }


    public String getAdNetworkAdId() {
        return adNetworkAdId;
    }

    public String getAdNetworkAppId() {
        return adNetworkAppId;
    }

    public String getAdNetworkPlatform() {
        return adNetworkPlatform;
    }

    public int getAdType() {
        return adType;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getMediationPlatform() {
        return mediationPlatform;
    }

    public boolean isRenderSuccess() {
        return renderSuccess;
    }

    public void setAdNetworkAdId(String adNetworkAdId) {
        this.adNetworkAdId = adNetworkAdId;
    }

    public void setAdNetworkAppId(String adNetworkAppId) {
        this.adNetworkAppId = adNetworkAppId;
    }

    public void setAdNetworkPlatform(String adNetworkPlatform) {
        this.adNetworkPlatform = adNetworkPlatform;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public void setMediationPlatform(String mediationPlatform) {
        this.mediationPlatform = mediationPlatform;
    }

    public void setRenderSuccess(boolean renderSuccess) {
        this.renderSuccess = renderSuccess;
    }

    /**
     * Lists all eight impression fields, labelling the network IDs adNetworkAppID and
     * adNetworkADID; custom properties are not included.
     */
    @Override
    public String toString() {
        return "SEAdImpEventModel{" +
                "adNetworkPlatform='" + adNetworkPlatform + '\'' +
                ", mediationPlatform='" + mediationPlatform + '\'' +
                ", adType=" + adType +
                ", adNetworkAppID='" + adNetworkAppId + '\'' +
                ", adNetworkADID='" + adNetworkAdId + '\'' +
                ", ecpm=" + ecpm +
                ", currencyType='" + currencyType + '\'' +
                ", isRenderSuccess=" + renderSuccess +
                '}';
    }

    /**
     * Arguments follow field order and are stored as given, and customProperties goes through the
     * inherited setter. An impression without an estimated eCPM still needs a double here, and
     * passing 0 reads the same as a real zero bid.
     */
    public AdImpressionEventModel(String adNetworkPlatform, String mediationPlatform, int adType, String adNetworkAppId,
                                  String adNetworkAdId, double ecpm, String currencyType,
                                  boolean renderSuccess, JSONObject customProperties) {
        this.adNetworkPlatform = adNetworkPlatform;
        this.mediationPlatform = mediationPlatform;
        this.adType = adType;
        this.adNetworkAppId = adNetworkAppId;
        this.adNetworkAdId = adNetworkAdId;
        this.ecpm = ecpm;
        this.currencyType = currencyType;
        this.renderSuccess = renderSuccess;
        setCustomProperties(customProperties);
    }



}
