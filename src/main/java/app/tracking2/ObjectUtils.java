/*
 * Small null and emptiness checks; isEmpty counts both null and "" as empty via TextUtils, and
 * hash feeds its arguments to Arrays.hashCode, so their order changes the result.
 */
package app.tracking2;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * 名称：ObjectUtils
 */
public final class ObjectUtils {
    public static boolean isNull(Object obj) {
        return obj == null;
    }

    public static int hash(Object... obj){
        return Arrays.hashCode(obj);
    }
    public static boolean isNotNull(Object obj) {
        return !isNull(obj);
    }

    // String related (using TextUtils for basic null/empty checks)
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
