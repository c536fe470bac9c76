package sdk.event;

/**
 * 事件上报策略
 */
public enum ReportStrategy {
    /**
     * 全量上报该公司
     */
    ALL,

    /**
     * 只上报给Solar
     */
    ONLY_SOLAR,
    /**
     * 归因上报
     */
    Attributed,
}
