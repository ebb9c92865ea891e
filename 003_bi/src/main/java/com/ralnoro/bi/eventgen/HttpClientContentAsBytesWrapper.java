/*
 * Holds a GET response body as a byte array next to the GetMethod whose headers the base class
 * reads; the bytes are either passed in directly or copied from a stream wrapper's buffered
 * output.
 */
package com.ralnoro.bi.eventgen;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Holds the response content of a GET request as bytes.
 *
 */
public class HttpClientContentAsBytesWrapper extends HttpClientContentWrapper {
    
    private byte[] bytes = null;

	public HttpClientContentAsBytesWrapper(GetMethod getMethod, byte[] bytes) {
		this.setGetMethod(getMethod);
		this.bytes = bytes;
	}
	
	public HttpClientContentAsBytesWrapper(HttpClientContentAsStreamWrapper streamWrapper) {
		if (streamWrapper != null) {
			this.setGetMethod(streamWrapper.getGetMethod());
			OutputStream outputStream = streamWrapper.getOutputStream();
			// The bytes stay null if the stream wrapper or its output stream is null.
			if (outputStream != null) {
				if (outputStream instanceof ByteArrayOutputStream) {
					this.bytes = ((ByteArrayOutputStream)outputStream).toByteArray();
				}
			}
		}
	}

	public byte[] getBytes() {
		return this.bytes;
	}
}
