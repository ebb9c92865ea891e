package com.ralnoro.bi.dashboard.pdv;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * Represents a binary response with markup information.<p/>
 * 	
 * <p>
 * Override the various methods in this class to write custom markup or binary data to the servlet response.
 */
public class BinaryResponseImpl implements PdvResponse {
	private Object   	key;
	private byte[]		bytes;
	/**
	 * The default content type is GIF; the handlers here override it with PNG.
	 */
	private String 		contentType = "image/gif";
	private String		imageMap;
	private String		htmlFragment;
	private boolean		displayInIframe;

	/** Default constructor */
	public BinaryResponseImpl() {
		key    	= null;
		bytes	= null;
		imageMap = null;
		htmlFragment = null;
		displayInIframe = false;
	}

	/** inherited javadoc 
	* @see PdvResponse#setPdvResponseKey
	*/
    public void setPdvResponseKey(Object ky) {
    	key = ky;
    }

	/** inherited javadoc
	 * @see PdvResponse#getPdvResponseKey 
	 */
	public Object getPdvResponseKey() {
		return key;
	}

	/** inherited javadoc
	 * @see PdvResponse#displayInIframe
	 */
	public boolean displayInIframe() {
		return displayInIframe;
	}

	/** inherited javadoc
	 * @see PdvResponse#setDisplayInIframe
	 */
	public void setDisplayInIframe(boolean b) {
		displayInIframe = b;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public void setImageMapMarkup(String imageMap) {
		this.imageMap = imageMap;
	}
	
	public void setHtmlFragment(String htmlFragment) {
		this.htmlFragment = htmlFragment;
	}
	
	public void setContentType(String type) {
		contentType = type;
	}
	
	/**
	 * bytes must be non-null, or setContentLength throws; the content type is set before the
	 * stream is obtained.
	 */
	public void writeOutput(HttpServletResponse resp) throws IOException {		
		// Set the content type.
		resp.setContentType(contentType);

		// Make a reference to the output stream.
		ServletOutputStream out = resp.getOutputStream();

		// Set the content length.
		resp.setContentLength(bytes.length);

		// Write bytes.
		out.write(bytes);
	}

	/**
	 * Return the key as a string.
	 */
	public String getImageUrl() {
		// Throws if no key was set.
		return key.toString();
	}

	public String getImageMapMarkup() {
		return imageMap;
	}
	
	public String getHtmlFragment() {
		return htmlFragment;
	}
	
	public String getLegendMarkup() {
		return null;
	}
	
	/** Estimate the size of this response in the cache. */	
	public Long getCachedSize() {
		int imageSize = (bytes!=null) ? bytes.length : 0;
		int imageMapSize = (imageMap!=null) ? imageMap.length() : 0;
		int keySize = (key!=null) ? key.toString().length() : 0;
		// Approximate cache size: image bytes plus image map and key string lengths plus a fixed
		// 100 overhead.
		return new Long(imageSize + imageMapSize + keySize + 100);
	}
}
