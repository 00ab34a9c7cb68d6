/*
 * Treats an object as empty when it is null, the empty string or the literal text "null".
 */
package com.up72.grainsinsurance.util;

/**
 * 描述：字符串工具类
 */

public class StringUtils {

    /**
     * 校验空字符型，Object型
     */
    public static boolean isEmpty(Object obj) {
        boolean result = false;
        if (obj == null) {
            result = true;
        } else if (obj != null) {
            // The literal's equals is used, so only a String matches; a StringBuilder holding
            // "null" is not empty.
            if ("".equals(obj) || "null".equals(obj)) {
                result = true;
            }
        }
        return result;
    }
}
