/*
 * Adds authentication headers to every outgoing Feign request, reading the incoming servlet
 * request bound to the current thread and the tenant values in TenantContext. The anonymous-access
 * header is copied from the incoming request when there is one. The inner-communication secret
 * header is always set. The tenant id and access token headers are added only when the request
 * does not already have them, and hasHeader and hasNotHeader check for them ignoring case.
 */
package com.lc.ibps.saas.base.feign.interceptor;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.cloud.utils.SecrectUtil;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * feign 请求拦截,传递请求头参数
 */
public class TenantFeignInterceptor implements RequestInterceptor {
    private static final Logger LOGGER = LoggerFactory.getLogger(TenantFeignInterceptor.class);

    public TenantFeignInterceptor() {
        LOGGER.debug(this.getClass().getName() + " initial.");
    }

    @Override
    public void apply(RequestTemplate requestTemplate) {
        LOGGER.debug("<=========================== start set saas default header ===========================>");
        LOGGER.debug("== feign thread id: {}.", Thread.currentThread().getId());

        // RequestContextHolder only gives attributes bound to the current thread, so a Feign call
        // made on another thread or outside a web request gets null here. Header copying is then
        // skipped, but the headers below are still set.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (null == attributes) {
            LOGGER.warn("== ServletRequestAttributes is null.");
        } else {
            HttpServletRequest request = attributes.getRequest();
            Enumeration<String> headerNames = request.getHeaderNames();
            if (headerNames != null) {
                while (headerNames.hasMoreElements()) {
                    String name = headerNames.nextElement();
                    String value = request.getHeader(name);
                    LOGGER.trace("== parent request header name:{} values:{}.", name, value);
                    // Only the anonymous header is forwarded, matched ignoring case, and only if
                    // the template lacks it, so a value set directly on the Feign call wins over
                    // the incoming one.
                    if ("X-Authorization-anonymous".equalsIgnoreCase(name) && hasNotHeader(requestTemplate, name)) {
                        requestTemplate.header(name, value);
                        LOGGER.debug("== set saas default header name:{} values:{}.", name, value);
                    }
                }
            }
        }

//        设置内部通信认证头
        requestTemplate.header("X-Authorization-inner", SecrectUtil.getInnerSecretValue());
        LOGGER.debug("== set saas default header name:{} values:{}.", "X-Authorization-inner", "******");
        //设置租户编号认证头
        if (hasNotHeader(requestTemplate, "X-Authorization-tenantid")) {
            // Unlike the token below, the tenant id is set without a blank check, whatever
            // TenantContext returns.
            requestTemplate.header("X-Authorization-tenantid", TenantContext.getCurrentTenantId());
            LOGGER.debug("== set saas default header name:{} values:{}.", "X-Authorization-tenantid", TenantContext.getCurrentTenantId());
        }
        //设置认证头
        if (hasNotHeader(requestTemplate, "X-Authorization-access_token")
                && StringUtil.isNotBlank(TenantContext.getTenantToken())) {
            // Added only when the caller set no token header and the context token is non-blank.
            requestTemplate.header("X-Authorization-access_token", TenantContext.getTenantToken());
            LOGGER.debug("== set saas token header name:{} values:{}.", "X-Authorization-access_token", "******");
        }

        LOGGER.debug("<=========================== end set saas default header ===========================>");
    }

    /**
     * 是否没有该请求头
     */
    private boolean hasNotHeader(RequestTemplate requestTemplate, String name) {
        return !hasHeader(requestTemplate, name);
    }

    /**
     * 是否有该请求头(忽略大小写)
     */
    private boolean hasHeader(RequestTemplate requestTemplate, String name) {
        // Keys are compared one by one with equalsIgnoreCase, so for example
        // "x-authorization-tenantid" counts as present for "X-Authorization-tenantid".
        for (String headerName : requestTemplate.headers().keySet()) {
            if (headerName.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
