/*
 * Base for response holders: subclasses store the GetMethod through setGetMethod, and
 * getContentMimeType reads the Content-Type response header from it.
 */
package com.ralnoro.bi.eventgen;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Base class for holding the response of a GET request.
 *
 */
public abstract class HttpClientContentWrapper {

    private Object content = null;

    private GetMethod getMethod= null;
    
    protected void setGetMethod(GetMethod getMethod) {
    	this.getMethod = getMethod;
    }
    
    public GetMethod getGetMethod() {
    	return this.getMethod;
    }
    
    
    public String getContentMimeType() {
    	// Returns null when no GetMethod was set or the response has no Content-Type header.
    	if (getMethod == null) return null;
    	
        Header header = getMethod.getResponseHeader("Content-Type");
        return  (header!=null)? header.getValue() : null;
		
    }
    
}
