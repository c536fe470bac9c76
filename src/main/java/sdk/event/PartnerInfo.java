/*
 * Pairs a config with a partner tag, and both factories fill the two fields.
 */
package sdk.event;

import sdk.config.SdkConfig;
import sdk.config.AppLogConfig;

public class PartnerInfo {
    public SdkConfig config = null;
    public PartnerType partnerType = null;
    public static PartnerInfo ofEventType(SdkConfig config) {
        PartnerInfo obj = new PartnerInfo();
        obj.config = config;
        // This factory always tags with DUMMY, whatever the config.
        obj.partnerType = PartnerType.DUMMY;
        return obj;
    }

    /**
     * Rangers partners get their own tag.
     */
    public static PartnerInfo ofPartnerType(AppLogConfig config) {
        PartnerInfo obj = new PartnerInfo();
        // The AppLogConfig is stored in the SdkConfig field, so getConfig returns it under that
        // type.
        obj.config = config;
        obj.partnerType = PartnerType.BYTEDANCE_RANGERS_APP_LOG;
        return obj;
    }

    public SdkConfig getConfig() {
        return this.config;
    }

    public PartnerType getPartnerType() {
        return this.partnerType;
    }
}
