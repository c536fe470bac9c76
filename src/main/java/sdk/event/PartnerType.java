/*
 * Three partner kinds, with a shared static map from each kind to its PartnerInfo.
 */
package sdk.event;

import java.util.HashMap;
import java.util.Map;

public enum PartnerType{
    SOLAR_ENGINE,
    BYTEDANCE_RANGERS_APP_LOG,
    DUMMY;

    public static final Map<PartnerType, PartnerInfo> partnerInfos = new HashMap<>();

    public static PartnerInfo getPartnerInfo (PartnerType partnerType) {
        return partnerInfos.get(partnerType);
    }
    public static void setPartnerInfo (PartnerType partnerType, PartnerInfo partnerInfo) {
        // Setting a kind again replaces its entry; unset kinds read as null.
        partnerInfos.put(partnerType, partnerInfo);
    }
}
