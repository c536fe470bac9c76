/*
 * Holds fixed global flags and a default empty text as compile-time constants, with a shared
 * INSTANCE whose accessor methods return those same constants; DEBUG_MODE is false and
 * FEATURE_ENABLED is true.
 */
package app.constants;

import app.annotations.NotNullValue;

/**
 * 应用常量类 - 定义全局常量
 * 用于存储应用程序中使用的所有常量
 */
public final class AppConstants {

    // 单例实例
    public static final @NotNullValue AppConstants INSTANCE = new AppConstants();

    // 调试模式常量
    public static final boolean DEBUG_MODE = false;

    // 默认值常量
    public static final @NotNullValue String EMPTY_TEXT = "";

    // 功能开关
    public static final boolean FEATURE_ENABLED = true;

    /**
     * 获取调试模式值
     */
    public boolean isDebugMode() {
        return DEBUG_MODE;
    }

    /**
     * 获取默认空字符串
     */
    public @NotNullValue String getEmptyText() {
        return EMPTY_TEXT;
    }

    /**
     * 检查功能是否启用
     */
    public boolean isFeatureEnabled() {
        return FEATURE_ENABLED;
    }
}
