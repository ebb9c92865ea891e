package com.ralnoro.bi.eventgen;

import java.io.ByteArrayOutputStream;

import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Holds the response content of a GET request as a byte stream.
 *
 */
public class HttpClientContentAsStreamWrapper extends HttpClientContentWrapper {

	private ByteArrayOutputStream stream = null;

	/**
	 * The stream is expected to be fully written, and the connection already released, before it
	 * is wrapped.
	 */
	public HttpClientContentAsStreamWrapper(GetMethod getMethod, ByteArrayOutputStream stream) {
		this.setGetMethod(getMethod);
		this.stream = stream;
	}


	/**
	 * Get output stream
	 * @return
	 */
	public ByteArrayOutputStream getOutputStream() {
		return this.stream;
	}
}
