/*
 * Stand-in for the outside platform: the user's locale for the web framework (kept in the session, else the
 * request's own) and the base URL (scheme, host and port) of the request.
 */
package com.ralnoro.framework.webapp.helpers;

import com.ralnoro.framework.commons.holders.LocaleHolder;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public final class FrameworkHelper
{
    public static final String LOCALE = "sas.framework.Locale";

    private FrameworkHelper()
    {
    }

    public static Locale getUserLocale(HttpServletRequest request)
    {
        HttpSession session = request.getSession(false);
        Locale locale = (session == null) ? null : (Locale) session.getAttribute(LOCALE);
        return (locale != null) ? locale : request.getLocale();
    }

    public static void setLocale(HttpServletRequest request, Locale locale)
    {
        request.getSession().setAttribute(LOCALE, locale);
        LocaleHolder.setLocale(locale);
    }

    public static String getBaseUrl(HttpServletRequest request)
    {
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
    }
}
