package com.lc.ibps.saas.base.feign.interceptor;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
    private final RequestTemplate template = new RequestTemplate();

    @Before
    public void setUp() {
        System.setProperty("inner.secret", "s3cret");
        TenantContext.setCurrentTenantId("tenant-1");
        TenantContext.setTenantToken("token-1");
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
        new TenantFeignInterceptor().apply(template);
        assertEquals(singletonList("s3cret"), template.headers().get("X-Authorization-inner"));
        assertEquals(singletonList("tenant-1"), template.headers().get("X-Authorization-tenantid"));
        assertEquals(singletonList("token-1"), template.headers().get("X-Authorization-access_token"));
    }

    /**
     * 只传递匿名头(名称忽略大小写),其他请求头不传递
     */
    @Test
    public void copiesOnlyAnonymousHeader() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("x-authorization-ANONYMOUS", "guest");
        request.addHeader("X-Other", "no");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        new TenantFeignInterceptor().apply(template);
        assertEquals(singletonList("guest"), template.headers().get("X-Authorization-anonymous"));
        assertFalse(template.headers().containsKey("X-Other"));
    }

    /**
     * 调用方已设的头(大小写不同)保留;空白令牌不加令牌头
     */
    @Test
    public void keepsCallerHeadersAndSkipsBlankToken() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("X-Authorization-anonymous", "guest");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        template.header("x-authorization-TENANTID", "mine");
        template.header("X-AUTHORIZATION-ACCESS_TOKEN", "mine");
        template.header("x-authorization-ANONYMOUS", "mine");
        new TenantFeignInterceptor().apply(template);
        assertEquals(singletonList("mine"), template.headers().get("X-Authorization-tenantid"));
        assertEquals(singletonList("mine"), template.headers().get("X-Authorization-access_token"));
        assertEquals(singletonList("mine"), template.headers().get("X-Authorization-anonymous"));

        TenantContext.setTenantToken(" ");
        RequestTemplate blankToken = new RequestTemplate();
        new TenantFeignInterceptor().apply(blankToken);
        assertFalse(blankToken.headers().containsKey("X-Authorization-access_token"));
    }
}
