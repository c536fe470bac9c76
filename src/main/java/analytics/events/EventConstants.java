package analytics.events;

/**
 * 事件常量属性
 */
public final class EventConstants {

    /**
     * 广告的类型（开屏广告、激励视频、banner、插屏广告、feed、draw）
     * int
     */
    public static final String adType = "_ad_type";

    /**
     * 广告位置类型，如列表、直播间、游戏内嵌等
     * string
     */
    public static final String adPositionType = "_ad_position_type";

    /**
     * 广告位置，首页，直播间等
     * 填写具体的广告位置，如视频播放完、游戏完成倒计时
     * string
     */
    public static final String adPosition = "_ad_position";

    /**
     * 是否上报到 RangersAppLog，bool类型
     *
     * @see AdShowEndEventModel
     * @see AdShowStartEventModel
     */
    public static final String reportingToBytedanceSdk = "_is_reporting_to_bytedancesdk";

    /**
     * 事件结果：
     * 观看是否完成，成功领取奖励
     * string
     */
    public static final String result = "_result";

    /**
     * 花费时间
     */
    public static final String duration = "_duration";

    /**
     * 副本名称
     * string
     */
    public static final String ectypeName = "_ectype_name";

    /**
     * 级别
     */
    public static final String level = "_level";

    public static final String experimentFetch = "_get_exp";

    //方式
    public static final String method = "_method";

    //升级前的等级
    public static final String beforeUpgrade = "_before_upgrade";

    //升级后的等级
    public static final String afterUpgrade = "_after_upgrade";

    //虚拟币的类型
    public static final String coinType = "_coin_type";

    //虚拟币的数量
    public static final String coinNum = "_coin_num";

    //虚拟币剩余数量
    public static final String coinLeft = "_coin_left";

    /**
     * 标识：上报到 RangersAppLog
     * {@link AdShowStartEventModel}
     * {@link AdShowEndEventModel}
     */
    public static final String rangersAppLogType = "BYTEDANCE_RANGERS_APP_LOG";

    /**
     * Every setReportingFlag compares against this with TextUtils.equals. This value writes
     * reportingToDummy, rangersAppLogType writes reportingToBytedanceSdk, and any other type, null
     * included, writes no flag. The match is exact and case-sensitive.
     */
    public static final String dummyType = "DUMMY";


    /**
     * 是否上报到 DUMMY，bool类型
     */
    public static final String reportingToDummy = "_is_reporting_to_dummy";

}
