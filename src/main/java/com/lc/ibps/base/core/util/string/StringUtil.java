/*
 * Decides whether a string has any non-whitespace character, and treats null as blank.
 */
package com.lc.ibps.base.core.util.string;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 是否非空白:null、空串和只含空白的串都是空白
     */
    public static boolean isNotBlank(String str) {
        return str != null && !str.trim().isEmpty();
    }
}
