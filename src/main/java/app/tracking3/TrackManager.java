package app.tracking3;

import app.tracking2.Logger;

/**
 * 事件跟踪管理器
 * 负责处理事件跟踪请求
 */
public class TrackManager {
    /**
     * 发送事件
     * 
     * @param event 应用事件
     */
    public void sendEvent(SolarEvent event) {
        if (event == null) {
            return;
        }
        
        // 检查上报开关
        if (!SdkCore.getInstance().isReportEventEnabled()) {
            // The event is dropped, not queued, while reporting is off.
            Logger.error("TrackManager", "Event tracking is disabled");
            return;
        }
        
        // 处理事件
        event.getTracker().process(event);
    }
    
    /**
     * 跟踪事件
     * 
     * @param event 应用事件
     */
    public void trackEvent(SolarEvent event) {
        // Same path as sendEvent, including the null and enabled checks.
        sendEvent(event);
    }

    /**
     * Tracks a user-property event; the same path as sendEvent.
     */
    public void trackUserEvent(SolarEvent event) {
        sendEvent(event);
    }

    /**
     * Tracks an event built inside the SDK; the same path as sendEvent.
     */
    public void track(SolarEvent event) {
        sendEvent(event);
    }
}
