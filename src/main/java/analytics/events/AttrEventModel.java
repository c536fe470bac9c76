/*
 * Holds ad attribution data on top of BaseEventModel: eleven string fields naming network,
 * sub-channel, account, campaign, offer, creative and attribution platform. They are filled either
 * one by one through setters after the empty constructor, or all at once by the full constructor.
 * Only the full constructor also hands custom properties to the base class. toString prints every
 * attribution field but not the custom properties.
 */
package analytics.events;

import org.json.JSONObject;

public class AttrEventModel extends BaseEventModel {
    /** 广告渠道 */
    public String adNetwork;
    /** 子渠道 */
    public String subChannel;
    /** 广告账户ID */
    public String adAccountId;
    /** 广告账户名称 */
    public String adAccountName;
    /** 广告系列ID(Campaign ID) */
    public String adCampaignId;
    /** 广告系列名称(Campaign Name) */
    public String adCampaignName;
    /** 广告组ID(Offer ID) */
    public String adOfferId;
    /** 广告组名称(Offer Name) */
    public String adOfferName;
    /** 广告ID(Creative ID) */
    public String adCreativeId;
    /** 广告名称(Creative Name) */
    public String adCreativeName;
    /** 归因平台 */
    public String attributionPlatform;

    /**
     * Leaves every field null and does not set custom properties, so those stay at whatever
     * BaseEventModel starts with.
     */
    public AttrEventModel() {

    }

    public String getAdAccountId() {
        return adAccountId;
    }

    public String getAdAccountName() {
        return adAccountName;
    }

    public String getAdCampaignId() {
        return adCampaignId;
    }

    public String getAdCampaignName() {
        return adCampaignName;
    }

    public String getAdCreativeId() {
        return adCreativeId;
    }

    public String getAdCreativeName() {
        return adCreativeName;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getAdOfferId() {
        return adOfferId;
    }

    public String getAdOfferName() {
        return adOfferName;
    }

    public String getAttributionPlatform() {
        return attributionPlatform;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public void setAdAccountId(String adAccountId) {
        this.adAccountId = adAccountId;
    }

    public void setAdAccountName(String adAccountName) {
        this.adAccountName = adAccountName;
    }

    public void setAdCampaignId(String adCampaignId) {
        this.adCampaignId = adCampaignId;
    }

    public void setAdCampaignName(String adCampaignName) {
        this.adCampaignName = adCampaignName;
    }

    public void setAdCreativeId(String adCreativeId) {
        this.adCreativeId = adCreativeId;
    }

    public void setAdCreativeName(String adCreativeName) {
        this.adCreativeName = adCreativeName;
    }

    public void setAdNetwork(String adNetwork) {
        this.adNetwork = adNetwork;
    }

    public void setAdOfferId(String adOfferId) {
        this.adOfferId = adOfferId;
    }

    public void setAdOfferName(String adOfferName) {
        this.adOfferName = adOfferName;
    }

    public void setAttributionPlatform(String attributionPlatform) {
        this.attributionPlatform = attributionPlatform;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    @Override
    public String toString() {
        // Concatenation turns unset fields into the text null. For example, a missing adOfferId
        // prints as adOfferId='null' rather than being omitted.
        return "SEAttrEventModel{" +
                "adNetwork='" + adNetwork + '\'' +
                ", subChannel='" + subChannel + '\'' +
                ", adAccountId='" + adAccountId + '\'' +
                ", adAccountName='" + adAccountName + '\'' +
                ", adCampaignId='" + adCampaignId + '\'' +
                ", adCampaignName='" + adCampaignName + '\'' +
                ", adOfferId='" + adOfferId + '\'' +
                ", adOfferName='" + adOfferName + '\'' +
                ", adCreativeId='" + adCreativeId + '\'' +
                ", adCreativeName='" + adCreativeName + '\'' +
                ", attributionPlatform='" + attributionPlatform + '\'' +
                '}';
    }

    /**
     * Arguments map onto fields by position in declaration order. All but the last are Strings, so
     * swapping two neighbours, such as campaign id and name, still compiles and silently stores
     * the values in the wrong fields.
     */
    public AttrEventModel(String adNetwork, String subChannel, String adAccountId, String adAccountName,
                          String adCampaignId, String adCampaignName, String adOfferId, String adOfferName,
                          String adCreativeId, String adCreativeName, String attributionPlatform, JSONObject customProperties) {
        this.adNetwork = adNetwork;
        this.subChannel = subChannel;
        this.adAccountId = adAccountId;
        this.adAccountName = adAccountName;
        this.adCampaignId = adCampaignId;
        this.adCampaignName = adCampaignName;
        this.adOfferId = adOfferId;
        this.adOfferName = adOfferName;
        this.adCreativeId = adCreativeId;
        this.adCreativeName = adCreativeName;
        this.attributionPlatform = attributionPlatform;
        // Custom properties go through the inherited setter and live in base-class state, not in a
        // field of this class.
        this.setCustomProperties(customProperties);
    }
}
