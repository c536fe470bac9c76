/*
 * Measures how long each ad stays on screen, keyed by its unique id, using the clock from
 * SystemClock.elapsedRealtime. recordShowStart stores a start time. onAppBackground stamps a
 * background start on every ad that has a start time. onAppForeground turns those stamps into a
 * running background total per ad. calculateDuration removes the ad's entries and returns the
 * elapsed time minus the time spent in the background. All callers share one lazily created
 * instance, and its three maps are concurrent.
 */
package app.tracking3;

import android.os.SystemClock;

import app.tracking2.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告显示时长统计管理器
 * 用于记录广告展示开始时间，计算广告显示总时长
 */
public class AdDurationManager {
    /**
     * Tag passed to every Logger call in this class.
     */
    public static final String TAG = "AdDurationManager";
    public static final String UNIQUE_ID_KEY = "_ad_unique_id";
    
    // 存储广告 uniqueId 到开始时间的映射
    public final ConcurrentHashMap<String, Long> startTimes = new ConcurrentHashMap<>();
    
    // 存储广告 uniqueId 到进入后台时间的映射（用于处理后台时的时间统计）
    public final ConcurrentHashMap<String, Long> backgroundStartTimes = new ConcurrentHashMap<>();
    
    // 存储每个广告在后台的总时长
    public final ConcurrentHashMap<String, Long> backgroundDurations = new ConcurrentHashMap<>();
    
    /**
     * volatile makes sure the double-checked lock in getInstance hands other threads a fully built
     * object.
     */
    public static volatile AdDurationManager instance;
    
    public static AdDurationManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (AdDurationManager.class) {
                if (instance == null) {
                    instance = new AdDurationManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * 记录广告展示开始时间
     * 
     * @param uniqueId 广告的唯一标识
     */
    public void recordShowStart(String uniqueId) {
        // Blank ids, including whitespace-only ones, are logged and nothing is stored.
        if (uniqueId == null || uniqueId.trim().isEmpty()) {
            Logger.warn(TAG, "UniqueId is null or empty, cannot record ad show start");
            return;
        }
        
        long startTime = SystemClock.elapsedRealtime(); // 使用系统启动时间，不受系统时间调整影响
        // put replaces an earlier start for the same id, so calling this again restarts the clock,
        // while that id's background entries stay.
        startTimes.put(uniqueId, startTime);
        Logger.debug(TAG, "Recorded ad show start: " + uniqueId + " at " + startTime);
    }
    
    /**
     * 计算广告显示时长并返回
     * 
     * @param uniqueId 广告的唯一标识
     * @return 广告显示时长（毫秒），如果未找到开始时间则返回 -1
     */
    public long calculateDuration(String uniqueId) {
        if (uniqueId == null || uniqueId.trim().isEmpty()) {
            Logger.warn(TAG, "UniqueId is null or empty, cannot calculate duration");
            return -1;
        }
        
        // 移除并获取开始时间
        Long startTime = startTimes.remove(uniqueId);
        if (startTime == null) {
            Logger.warn(TAG, "No start time found for uniqueId: " + uniqueId);
            return -1;
        }
        
        long endTime = SystemClock.elapsedRealtime();
        long totalDuration = endTime - startTime;
        
        // 防止负数
        if (totalDuration < 0) {
            Logger.warn(TAG, "Invalid duration (negative): " + totalDuration + " for uniqueId: " + uniqueId);
            return 0;
        }
        
        // 防止异常大的值（超过24小时）
        if (totalDuration > 24 * 60 * 60 * 1000) {
            Logger.warn(TAG, "Duration too long: " + totalDuration + "ms for uniqueId: " + uniqueId);
            return 0;
        }
        
        // 减去在后台的时间（如果有）
        Long backgroundDuration = backgroundDurations.remove(uniqueId);
        if (backgroundDuration != null && backgroundDuration > 0) {
            totalDuration -= backgroundDuration;
            Logger.debug(TAG, "Subtracted background time: " + backgroundDuration + "ms for uniqueId: " + uniqueId);
        }
        
        // 减去当前仍在进行的后台时间（如果有）
        Long backgroundStartTime = backgroundStartTimes.remove(uniqueId);
        // This covers an ad measured while the app is still in the background. If the stamp was
        // set 2,000 ms ago, another 2,000 ms is taken off.
        if (backgroundStartTime != null) {
            long currentBackgroundTime = SystemClock.elapsedRealtime() - backgroundStartTime;
            if (currentBackgroundTime > 0) {
                totalDuration -= currentBackgroundTime;
                Logger.debug(TAG, "Subtracted current background time: " + currentBackgroundTime + "ms for uniqueId: " + uniqueId);
            }
        }
        
        Logger.debug(TAG, "Calculated ad duration: " + totalDuration + "ms for uniqueId: " + uniqueId);
        return totalDuration;
    }
    
    /**
     * 当应用进入后台时调用
     * 记录所有正在显示的广告进入后台的时间
     */
    public void onAppBackground() {
        long currentTime = SystemClock.elapsedRealtime();
        // Only ads with a start time are stamped. A second background call before a foreground
        // call overwrites the stamp with the later time.
        for (String uniqueId : startTimes.keySet()) {
            backgroundStartTimes.put(uniqueId, currentTime);
            Logger.debug(TAG, "App background, recorded background start time for uniqueId: " + uniqueId);
        }
    }
    
    /**
     * 当应用返回前台时调用
     * 计算所有在后台的广告的后台时长
     */
    public void onAppForeground() {
        long currentTime = SystemClock.elapsedRealtime();
        // Stamps are consumed here, so background time is added once for each
        // background/foreground pair.
        for (String uniqueId : startTimes.keySet()) {
            Long backgroundStartTime = backgroundStartTimes.remove(uniqueId);
            if (backgroundStartTime != null) {
                long backgroundTime = currentTime - backgroundStartTime;
                // A gap of zero ms is dropped, and no map entry is created for it.
                if (backgroundTime > 0) {
                    // 累计后台时长
                    Long existingBackgroundDuration = backgroundDurations.get(uniqueId);
                    long totalBackgroundDuration = (existingBackgroundDuration != null ? existingBackgroundDuration : 0) + backgroundTime;
                    backgroundDurations.put(uniqueId, totalBackgroundDuration);
                    Logger.debug(TAG, "App foreground, added background time: " + backgroundTime + "ms for uniqueId: " + uniqueId);
                }
            }
        }
    }
    
    /**
     * 清理所有记录（用于重置状态）
     */
    public void clearAll() {
        // The three maps are cleared one after another, not as one atomic step.
        startTimes.clear();
        backgroundStartTimes.clear();
        backgroundDurations.clear();
        Logger.debug(TAG, "Cleared all ad duration records");
    }
    
    /**
     * 获取当前正在记录的广告数量
     */
    public int getPendingCount() {
        // This is the number of ads started but not yet passed to calculateDuration.
        return startTimes.size();
    }
}
