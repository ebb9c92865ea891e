/*
 * Stand-in for the outside platform: a filter that holds the request's locale for the code the request runs
 * and gives a request that names no character encoding UTF-8, as the platform's request filters do.
 */
package com.ralnoro.svcs.webapp.servlet;

import com.ralnoro.framework.commons.holders.LocaleHolder;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class LocaleFilter implements Filter
{
    public void init(FilterConfig config)
    {
    }

    public void destroy()
    {
    }

    public final void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
        throws IOException, ServletException
    {
        if (req.getCharacterEncoding() == null) {
            req.setCharacterEncoding("UTF-8");
        }
        onDoFilter(req, resp, chain);
    }

    protected void onDoFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
        throws ServletException, IOException
    {
        try {
            LocaleHolder.setLocale(req.getLocale());
            chain.doFilter(req, resp);
        } finally {
            LocaleHolder.clear();
        }
    }
}
