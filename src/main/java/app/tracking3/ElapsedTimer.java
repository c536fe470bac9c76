package app.tracking3;

import android.text.TextUtils;

import app.tracking2.SharedPrefManager;

/**
 * 计时器工具类
 * 用于计算事件执行时间
 */
public class ElapsedTimer {
    /**
     * 标记时间点
     * 
     * @param tag 时间点标签
     */
    public static void markTime(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        // The mark is wall-clock milliseconds, kept in preferences so it outlives the process and
        // a reboot, which restarts the time since boot.
        SharedPrefManager.getInstance().putLong(tag, System.currentTimeMillis());
    }

    /**
     * 计算从标记点到现在的时间差
     * 
     * @param tag 时间点标签
     * @return 时间差（毫秒）
     */
    public static long elapsedSince(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return 0;
        }
        long startTime = SharedPrefManager.getInstance().getLong(tag, 0);
        // 0 means never marked. The method returns 0 rather than the full time since boot.
        if (startTime == 0) {
            return 0;
        }
        return System.currentTimeMillis() - startTime;
    }
}
