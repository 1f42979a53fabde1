/*
 * Starts a local HTTP echo service and calls it through a Feign client that has
 * TenantFeignInterceptor, then prints the x-authorization- headers that reached the service. The
 * first two arguments go into TenantContext as tenant id and token. The remaining name:value
 * arguments become headers of a mock servlet request bound to the current thread, so the
 * interceptor can see both sources when the call runs.
 */
package com.lc.ibps.saas.base.feign.interceptor;

import com.lc.ibps.base.saas.context.TenantContext;
import com.sun.net.httpserver.HttpServer;

import feign.Feign;
import feign.RequestLine;

import java.net.InetSocketAddress;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 示例:HttpServer 代表被调用的服务,MockHttpServletRequest 代表 servlet 容器的请求
 */
public class TenantFeignExample {

    /**
     * 被调用的服务
     */
    interface Echo {
        @RequestLine("GET /")
        String headers();
    }

    /**
     * 参数:租户编号 令牌 [名称:值 ...]
     */
    public static void main(String[] args) throws Exception {
        // Port 0 lets the system pick a free port, which is read back later to build the target
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            StringBuilder body = new StringBuilder();
            exchange.getRequestHeaders().forEach((name, values) -> {
                // Names are lowercased before matching because the server may report header names
                // in a different case.
                if (name.toLowerCase().startsWith("x-authorization-")) {
                    body.append(name).append(": ").append(String.join(",", values)).append('\n');
                }
            });
            byte[] bytes = body.toString().getBytes();
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();

        // These are set on the thread that makes the Feign call because TenantContext holds values
        // per thread.
        TenantContext.setCurrentTenantId(args[0]);
        TenantContext.setTenantToken(args[1]);
        MockHttpServletRequest request = new MockHttpServletRequest();
        for (int i = 2; i < args.length; i++) {
            // A limit of 2 splits only at the first colon, so a value may itself contain colons,
            // but an argument with no colon fails on header[1].
            String[] header = args[i].split(":", 2);
            request.addHeader(header[0], header[1]);
        }
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try {
            Echo echo = Feign.builder().requestInterceptor(new TenantFeignInterceptor())
                    .target(Echo.class, "http://127.0.0.1:" + server.getAddress().getPort());
            System.out.print(echo.headers());
        } finally {
            // The server is stopped in finally so its listener ends even when the call throws.
            server.stop(0);
        }
    }
}
