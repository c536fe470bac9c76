/*
 * Offline ad-info record: four public string fields added to BaseEventModel.
 */
package analytics.events;

/**
 * 离线事件：广告信息返回
 */
public class AdInfoModel extends BaseEventModel {

    public String adNetwork;
    public String adId;
    /** 广告名称 */
    public String adName;
    public String adPlacement;

}
