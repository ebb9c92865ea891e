/*
 * Carries a rendered image, or other binary content, as a PDV response. It writes the stored bytes
 * to an HTTP response and keeps an image map, an HTML fragment and a key beside them. The key
 * doubles as the image URL. getCachedSize gives a rough memory estimate.
 */
package com.ralnoro.bi.dashboard.pdv;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

public class BinaryResponseImpl implements PdvResponse
{
    private Object  key            = null;
    private byte[]  bytes          = null;
    /**
     * Used unless setContentType is called. The bar handler sets image/png.
     */
    private String  contentType    = "image/gif";
    private String  imageMap       = null;
    private String  htmlFragment   = null;
    /**
     * False by default, unlike ErrorResponseImpl, where it starts true.
     */
    private boolean displayInIframe = false;
    
    public void setPdvResponseKey(Object key)
    {
    	this.key = key;
    }

    public Object getPdvResponseKey()
    {
    	return this.key;
    }
    
    public boolean displayInIframe()
    {
    	return displayInIframe;
    }
    
    public void setDisplayInIframe(boolean b)
    {
    	displayInIframe = b;
    }
    
    public void setBytes(byte[] bytes)
    {
        this.bytes = bytes;
    }
    
    public void setImageMapMarkup(String imageMap)
    {
    	this.imageMap = imageMap;
    }
    
    public void setHtmlFragment(String htmlFragment)
    {
        this.htmlFragment = htmlFragment;
    }
    
    public void setContentType(String type)
    {
        contentType = type;
    }

    /**
     * Sends only the content type and the raw bytes. The image map and the HTML fragment are not
     * written here.
     */
    public void writeOutput(HttpServletResponse resp)
            throws IOException
    {
        resp.setContentType(contentType);
        ServletOutputStream out = resp.getOutputStream();
        out.write(bytes);
    }

    public String getImageUrl()
    {
        // Uses the key's toString as the URL, so setPdvResponseKey must have been called first,
        // otherwise a NullPointerException is thrown.
        return key.toString();
    }

    public String getImageMapMarkup()
    {
        return imageMap;
    }

    public String getHtmlFragment()
    {
        return htmlFragment;
    }
    
    public String getLegendMarkup()
    {
    	return null;
    }

    public Long getCachedSize()
    {
        // Example: 2000 image bytes, a 500-character map and a 40-character key give 2000 + 500 +
        // 40 + 100 = 2640. Any part that is null counts as 0.
        int imageSize = (bytes != null) ? bytes.length : 0;
        int imageMapSize = (imageMap != null) ? imageMap.length() : 0;
        int keySize = (key != null) ? key.toString().length() : 0;
        return new Long(imageSize + imageMapSize + keySize + 100);   // approx. size of the object, including references inside it
    }
}
