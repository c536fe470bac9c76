/*
 * Prepares user-property events for sending, tagging each with the user-set type and its own event
 * name after TrackerUtils configures it.
 */
package app.tracking3;

import android.content.Context;

import app.tracking2.Logger;
import app.tracking2.TrackerUtils;

/**
 * 用户属性跟踪器
 * 用于设置用户属性
 */
public class UserSetEvent extends StorageEventTracker {

    /**
     * getValue returns this priority, so 3 is the tracker value stored for user-property events.
     */
    @Override
    public int getPriority() {
        return 3;
    }

    /**
     * 准备事件
     *
     * @param event 应用事件
     * @return 处理后的事件，如果事件为null则返回null
     */
    @Override
    public SolarEvent prepare(SolarEvent event) {
        if (event == null) {
            return null;
        }
        // The event is marked ready before setup, so if configuration throws, the event is still
        // returned ready and only the error is logged.
        event.setReady(true);
        try {
            // 设置用户属性
            Context appContext = SdkCore.getInstance().getAppContext();
            TrackerUtils.configUserSet(appContext, event);
            event.updateProperty("_type", "userset");
            event.updateProperty("_userset_type", event.getName());
        } catch (Exception e) {
            Logger.errorWithThrowable("SolarEngineTracker", "trackEvent error", e);
        }
        return event;
    }
}
