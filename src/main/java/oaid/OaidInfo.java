package oaid;

/**
 * Result of one OAID lookup; durations are elapsed milliseconds.
 */
public class OaidInfo {
    public volatile String oaid;
    public volatile String limitState; // 限制状态：close(未限制)
    public volatile long currentTimeDuration; // 当次获取OAID耗时 单位ms
    public volatile long allDuration; // 所有尝试次数的耗时 单位ms
    public volatile int attemptTimes; // 尝试次数
}
