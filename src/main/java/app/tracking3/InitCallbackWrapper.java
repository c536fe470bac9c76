/*
 * Wraps a StatusListener so that only the first status reaches the delegate and later ones are
 * dropped. Any exception the delegate throws is logged, not rethrown.
 */
package app.tracking3;

import app.sdk.StatusListener;
import app.tracking2.Logger;

/**
 * 初始化回调包装器
 * 用于确保初始化回调只被调用一次
 */
public class InitCallbackWrapper implements StatusListener {
    public final StatusListener delegate;
    public volatile boolean callbackFired = false;

    /**
     * 构造函数
     * 
     * @param delegate 实际的回调接口
     */
    public InitCallbackWrapper(StatusListener delegate) {
        this.delegate = delegate;
    }

    /**
     * 初始化完成回调
     * 确保回调委托只会被调用一次
     */
    @Override
    public void onStatus(int status) {
        // 确保回调只执行一次
        if (delegate != null && !callbackFired) {
            // Set before the delegate runs, so a delegate that throws still counts as called.
            callbackFired = true;
            try {
                delegate.onStatus(status);
            } catch (Exception e) {
                Logger.errorWithThrowable("Init", "Error in onInitializationCompleted", e);
            }
        }
    }
}
