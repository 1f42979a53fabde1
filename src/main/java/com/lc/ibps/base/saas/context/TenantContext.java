/*
 * Keeps the current tenant id and tenant token in two separate per-thread slots, so each thread
 * reads only what it set itself.
 */
package com.lc.ibps.base.saas.context;

/**
 * 当前线程的租户上下文
 */
public class TenantContext {
    /**
     * A value stays on its thread until it is overwritten, and setting null is how the test
     * teardown clears it.
     */
    private static final ThreadLocal<String> CURRENT_TENANT_ID = new ThreadLocal<>();
    private static final ThreadLocal<String> TENANT_TOKEN = new ThreadLocal<>();

    /**
     * 获取当前租户编号
     */
    public static String getCurrentTenantId() {
        return CURRENT_TENANT_ID.get();
    }

    /**
     * 设置当前租户编号
     */
    public static void setCurrentTenantId(String tenantId) {
        CURRENT_TENANT_ID.set(tenantId);
    }

    /**
     * 获取当前租户令牌
     */
    public static String getTenantToken() {
        return TENANT_TOKEN.get();
    }

    /**
     * 设置当前租户令牌
     */
    public static void setTenantToken(String token) {
        TENANT_TOKEN.set(token);
    }
}
