/*
 * Lets a Locale stored in the HTTP session override the request's locale for the rest of the
 * filter chain; when the session holds none, the inherited LocaleFilter handling runs instead. The
 * session locale is set on LocaleHolder for the thread and also returned by a request wrapper.
 */
package com.ralnoro.bi.dashboard.util;

import com.ralnoro.framework.commons.holders.LocaleHolder;
import com.ralnoro.svcs.webapp.servlet.LocaleFilter;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * Locale Filter used to pick the Locale from Dashboard Session Object.
 */
public class DBLocaleFilter extends LocaleFilter {

	public static final String Key_LocaleCache = "DBLocale";

	@Override
	protected void onDoFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws ServletException,
			IOException {

		HttpServletRequest request = (HttpServletRequest) req;

		// getSession() creates a session when none exists; a non-Locale value under this key fails
		// the cast.
		Locale locale = (Locale) request.getSession().getAttribute(Key_LocaleCache);

		if (locale != null) {
			try {
				LocaleHolder.setLocale(locale);
				HttpServletResponse response = (HttpServletResponse) resp;
				// Downstream calls to getLocale() see the session locale, not the browser's.
				chain.doFilter(new LocaleResolvingHttpServletRequest(locale, request), response);
			} finally {
				// Cleared in finally so the locale never carries over to the thread's next
				// request, even when the chain throws.
				LocaleHolder.clear();
			}
		} else {
			super.onDoFilter(req, resp, chain);
		}
	}

	class LocaleResolvingHttpServletRequest extends HttpServletRequestWrapper {

		private HttpServletRequest request;

		private Locale locale;

		public LocaleResolvingHttpServletRequest(Locale locale, HttpServletRequest request) {
			super(request);
			this.request = request;
			this.locale = locale;
		}

		@Override
		public Locale getLocale() {
			return locale;
		}
	}
}
