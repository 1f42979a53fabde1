/*
 * Reads the inner service secret from the JVM system property inner.secret, and gives null when it
 * is unset.
 */
package com.lc.ibps.cloud.utils;

/**
 * 内部通信密钥工具
 */
public class SecrectUtil {

    /**
     * 获取服务间内部通信的密钥,读自系统属性 inner.secret,未设置时为 null
     */
    public static String getInnerSecretValue() {
        return System.getProperty("inner.secret");
    }
}
