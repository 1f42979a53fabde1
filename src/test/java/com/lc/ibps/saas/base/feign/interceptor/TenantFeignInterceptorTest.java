/*
 * Checks the headers that TenantFeignInterceptor adds to a Feign RequestTemplate: tenant id, token
 * and inner secret from TenantContext and the system property, plus an anonymous header copied
 * from the current servlet request. setUp fills every source before each test and tearDown clears
 * them all. This matters because TenantContext and RequestContextHolder are per-thread and the
 * property is JVM-wide, so state would otherwise leak between tests.
 */
package com.lc.ibps.saas.base.feign.interceptor;

import static org.junit.Assert.assertEquals;

import com.lc.ibps.base.saas.context.TenantContext;

import feign.RequestTemplate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * TenantFeignInterceptor 的测试
 */
public class TenantFeignInterceptorTest {
    /**
     * JUnit 4 builds a new instance for each test method, so every test starts with an empty
     * template.
     */
    private final RequestTemplate template = new RequestTemplate();

    @Before
    public void setUp() {
        System.setProperty("inner.secret", "s3cret");
        TenantContext.setCurrentTenantId("tenant-1");
        TenantContext.setTenantToken("token-1");
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("x-authorization-ANONYMOUS", "guest");
        // This is a control header, and no expected result includes it.
        request.addHeader("X-Other", "no");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }

    @After
    public void tearDown() {
        System.clearProperty("inner.secret");
        TenantContext.setCurrentTenantId(null);
        TenantContext.setTenantToken(null);
        RequestContextHolder.resetRequestAttributes();
    }

    /**
     * 不在请求线程上时也加上三个租户头
     */
    @Test
    public void addsTenantHeadersWithoutRequest() {
        RequestContextHolder.resetRequestAttributes();
        new TenantFeignInterceptor().apply(template);
        // When no request is bound, only the three context-derived headers are expected, listed in
        // case-insensitive alphabetical order.
        assertEquals("{X-Authorization-access_token=[token-1], X-Authorization-inner=[s3cret], "
                + "X-Authorization-tenantid=[tenant-1]}", template.headers().toString());
    }

    /**
     * 只传递匿名头(名称忽略大小写),其他请求头不传递;空白令牌不加令牌头
     */
    @Test
    public void copiesOnlyAnonymousHeaderAndSkipsBlankToken() {
        // A single space trims to empty and so counts as blank, so the token header is expected to
        // be dropped while the inner and tenant headers remain.
        TenantContext.setTenantToken(" ");
        new TenantFeignInterceptor().apply(template);
        assertEquals("{x-authorization-ANONYMOUS=[guest], X-Authorization-inner=[s3cret], "
                + "X-Authorization-tenantid=[tenant-1]}", template.headers().toString());
    }

    /**
     * 调用方已设的头(大小写不同)保留
     */
    @Test
    public void keepsCallerHeaders() {
        // These names differ in case from the ones the interceptor adds, yet the expected result
        // keeps the caller's names and values, so matching must ignore case and never overwrite.
        template.header("x-authorization-TENANTID", "mine");
        template.header("X-AUTHORIZATION-ACCESS_TOKEN", "mine");
        template.header("X-Authorization-anonymous", "mine");
        new TenantFeignInterceptor().apply(template);
        assertEquals("{X-AUTHORIZATION-ACCESS_TOKEN=[mine], X-Authorization-anonymous=[mine], "
                + "X-Authorization-inner=[s3cret], x-authorization-TENANTID=[mine]}", template.headers().toString());
    }
}
