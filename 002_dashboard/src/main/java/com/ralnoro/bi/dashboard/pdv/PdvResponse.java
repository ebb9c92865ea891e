package com.ralnoro.bi.dashboard.pdv;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * The PdvResponse interface specifies the response that is returned from any implementation of a 
 * process defined by the PdvHandler interface.
 * 
 * This response can be cached.
 *
 */
public interface PdvResponse {

	/**
	 * Get the key of this response.
	 * @return the PdvCall object representing the 'request'.
	 */
	public Object getPdvResponseKey() ;

	/**
	 * Set mime type content set as a part of response.
	 * @param contentType 'image/png' for image mime type, 'text/html' for
	 * text html mime type. 
	 */
	public void setContentType(String contentType);

	/**
	 * Write Pdv response to the http response.
	 * @param resp the http response to write the pdv response to.
	 * @see #getHtmlFragment()
	 */
	public void writeOutput(HttpServletResponse resp) throws IOException ;

	/**
	 * Gets an image url for pdv response.
	 */
	public String getImageUrl() ;

	/**
	 * Gets an image map for pdv response that creates the image map content
	 * for the image.
	 */
	public String getImageMapMarkup() ;

	/**
	 * Gets an html fragment markup block.
	 */
	public String getHtmlFragment() ;

	/**
	 * Gets a legend configuration for pdv response. The legend is a separate html markup
	 * that is applied just like the image or imagemap.
	 * @return null for no legend
	 */
	public String getLegendMarkup() ;

	/**
	 * Returns true if the pdv response is an iframe output
	 */
	public boolean displayInIframe() ;

	/**
	 * Gets the cached size of the pdv response.
	 * @return the size is represented in bytes
	 */
	public Long getCachedSize() ;

}
