/*
 * Removes keys that begin with an underscore from caller-supplied JSON property objects and logs
 * an error for each removed key. The two property validators reject only null; for any non-null
 * object they sanitize it in place and return true.
 */
package app.remoteconfig;

import android.annotation.SuppressLint;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.tracking2.Logger;
import app.tracking2.ObjectUtils;

/**
 * 属性清理器工具类
 * 对属性进行校验和清理(移除下划线前缀的属性)
 */
public final class PropertySanitizer {

    /**
     * 清理属性
     * 遍历属性键集合，移除以下划线开头的属性并记录错误日志
     */
    @SuppressLint("LongLogTag")
    public static boolean sanitizeProperties(JSONObject properties) {
        if (ObjectUtils.isNotNull(properties)) {
            // Removing through the keys iterator deletes the entry from the object itself, so
            // {_a:1, b:2} becomes {b:2}.
            for (Iterator<String> iterator = properties.keys(); iterator.hasNext();) {
                String key = iterator.next();
                if (!ObjectUtils.isEmpty(key) && key.startsWith("_")) {
                    Logger.error("SE.%s", "properties cannot start with an underscore");
                    iterator.remove();
                }
            }
        }

        // 始终返回true
        return true;
    }

    /**
     * 验证数组有效性
     */
    public static boolean isValidArray(JSONArray array) {
        // Only a null check; the array's contents are not examined.
        return ObjectUtils.isNotNull(array);
    }

    /**
     * 验证用户属性
     */
    public static boolean isValidUserProperties(JSONObject properties) {
        if (ObjectUtils.isNull(properties)) {
            return false;
        }
        return sanitizeProperties(properties);
    }

    /**
     * 验证事件属性
     */
    public static boolean isValidEventProperties(JSONObject properties) {
        if (ObjectUtils.isNull(properties)) {
            return false;
        }
        return sanitizeProperties(properties);
    }
}
