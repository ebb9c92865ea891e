/*
 * Stand-in for the outside platform: a filter base that calls its subclass's onDoFilter once per request;
 * a request that passes the same filter again (a forward or include) goes straight on down the chain.
 */
package com.ralnoro.framework.webapp.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public abstract class OncePerRequestFilter implements Filter
{
    private FilterConfig filterConfig;

    public void init(FilterConfig config) throws ServletException
    {
        this.filterConfig = config;
    }

    public FilterConfig getFilterConfig()
    {
        return filterConfig;
    }

    public final void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException
    {
        String marker = getClass().getName() + ".FILTERED";
        if (request.getAttribute(marker) != null) {
            chain.doFilter(request, response);
            return;
        }
        request.setAttribute(marker, Boolean.TRUE);
        try {
            onDoFilter(request, response, chain);
        } finally {
            request.removeAttribute(marker);
        }
    }

    protected abstract void onDoFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws ServletException, IOException;

    public void destroy()
    {
    }
}
