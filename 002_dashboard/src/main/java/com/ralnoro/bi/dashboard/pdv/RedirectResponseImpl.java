/*
 * Holds a target location and, when written, sends the browser an HTTP redirect to it instead of
 * any body. The key set by setPdvResponseKey also serves as the image URL through its string form.
 * Content type is ignored, and the markup, fragment and cached-size accessors return null.
 */
package com.ralnoro.bi.dashboard.pdv;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Simple RedirectResponseImpl
 */
public class RedirectResponseImpl implements PdvResponse {

	private Object key = null;
	/**
	 * Passed unchanged to sendRedirect; it should be set before writeOutput runs.
	 */
	private String redirect = null;

	public void setPdvResponseKey(Object key) {
		this.key = key;
	}

	public Object getPdvResponseKey() {
		return this.key;
	}

	public void setRedirect(String msg) {
		this.redirect = msg;
	}

	/**
	 * A redirect has no body, so a content type has nothing to apply to.
	 */
	public void setContentType(String contentType) {
		// do nothing
	}

	public void writeOutput(HttpServletResponse resp) throws IOException {
		// redirect the browser
		resp.sendRedirect(this.redirect);
	}

	/**
	 * @see com.ralnoro.bi.dashboard.pdv.PdvResponse#getImageUrl()
	 */
	public String getImageUrl() {
		// Requires setPdvResponseKey to have been called with a non-null key; otherwise toString
		// throws.
		return this.key.toString();
	}

	/**
	 * @see com.ralnoro.bi.dashboard.pdv.PdvResponse#getImageMapMarkup()
	 */
	public String getImageMapMarkup() {
		return null;
	}

	/**
	 * @see com.ralnoro.bi.dashboard.pdv.PdvResponse#getLegendMarkup()
	 */
	public String getLegendMarkup() {
		return null;
	}

	/**
	 * @see com.ralnoro.bi.dashboard.pdv.PdvResponse#getHtmlFragment()
	 */
	public String getHtmlFragment() {
		return null;
	}
	
	/**
	 * @see com.ralnoro.bi.dashboard.pdv.PdvResponse#displayInIframe()
	 */
	public boolean displayInIframe() {
		// Redirects are never displayed in an iframe.
		return false;
	}

	/**
	 * @see com.ralnoro.bi.dashboard.pdv.PdvResponse#getCachedSize()
	 */
	public Long getCachedSize() {
		return null;
	}		
}
