package app.tracking3;

/**
 * 事件处理器抽象类
 * 定义事件的准备与发送流程
 */
public abstract class EventProcessor {
    /**
     * 获取处理器优先级
     *
     * @return 优先级值
     */
    public abstract int getPriority();

    /**
     * 处理事件前的回调
     *
     * @param event 要处理的事件
     */
    public abstract void beforeTrack(SolarEvent event);

    /**
     * 准备事件数据
     *
     * @param event 要准备的事件
     * @return 准备好的事件
     */
    public abstract SolarEvent prepare(SolarEvent event);

    /**
     * 实际发送事件
     *
     * @param event 要发送的事件
     */
    public abstract void send(SolarEvent event);

    /**
     * 处理事件后的回调
     *
     * @param event 已处理的事件
     */
    public abstract void afterTrack(SolarEvent event);

    /**
     * 处理事件：准备后发送
     *
     * @param event 要处理的事件
     */
    public void process(SolarEvent event) {
        // Only prepare and send run here; beforeTrack and afterTrack are not called. prepare may
        // return null, and that null is passed to send as is.
        send(prepare(event));
    }

    /**
     * The value stored in the event table's tracker column: 1 normal, 2 log, 3 user properties.
     */
    public int getValue() {
        return getPriority();
    }

    /**
     * Tracks an event submitted through SdkCore.submitTask.
     */
    public void track(SolarEvent event) {
        process(event);
    }
}
