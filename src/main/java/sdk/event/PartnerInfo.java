package sdk.event;

import sdk.config.SdkConfig;
import sdk.config.AppLogConfig;

public class PartnerInfo {
    /**
     * Both fields stay null until one of the factories below sets them.
     */
    public SdkConfig eventType = null;
    public PartnerType partnerType = null;
    /**
     * Any Partner given here is tagged DUMMY.
     */
    public static PartnerInfo ofEventType(SdkConfig eventType) {
        PartnerInfo obj = new PartnerInfo();
        obj.eventType = eventType;
        obj.partnerType = PartnerType.DUMMY;
        return obj;
    }

    /**
     * Rangers partners get their own tag, and the field named eventType holds the partner itself.
     */
    public static PartnerInfo ofPartnerType(AppLogConfig partnerType) {
        PartnerInfo obj = new PartnerInfo();
        obj.eventType = partnerType;
        obj.partnerType = PartnerType.BYTEDANCE_RANGERS_APP_LOG;
        return obj;
    }

    public SdkConfig getEventType() {
        return this.eventType;
    }

    public PartnerType getPartnerType() {
        return this.partnerType;
    }
}
