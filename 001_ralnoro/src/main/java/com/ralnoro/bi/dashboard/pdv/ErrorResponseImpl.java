/*
 * Writes an error to the HTTP response as a small HTML page. The page has a localised heading, the
 * given message and, when a throwable was set, its stack trace. It is displayed in an iframe by
 * default. It supplies no image, image map, fragment, legend or cached size, so each of those
 * getters returns null.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.i18n.RB;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * I am a Pdv response that will display an error on an iframe.  You can set
 * whatever error message you want.  I will also print a stack trace if a
 * source throwable has been set.
 * 
 */
public class ErrorResponseImpl implements PdvResponse
{
    private Object    key             = null;
    private String    errorMessage    = null;
    private Throwable t               = null;
    private boolean   displayInIframe = true;
    
    public void setPdvResponseKey(Object key)
    {
    	this.key = key;
    }

    public Object getPdvResponseKey()
    {
    	return key;
    }
    
    public boolean displayInIframe()
    {
    	return displayInIframe;
    }
    
    public void setDisplayInIframe(boolean b)
    {
    	displayInIframe = b;
    }
    
    public void setErrorMessage(String msg)
    {
        errorMessage = msg;
    }
    
    public void setSourceThrowable(Throwable t)
    {
        this.t = t;
    }
    
    /**
     * Ignored because writeOutput always uses its own HTML content type.
     */
    public void setContentType(String contentType)
    {
    	// throw away
    }

    public void writeOutput(HttpServletResponse resp)
            throws IOException
    {
        // The content type must be set before getWriter is called, so that the writer uses UTF-8.
        resp.setContentType("text/html; charset=UTF-8");
        PrintWriter out = resp.getWriter();
        
        out.println("<html><head></head>");
        out.println("<body><center><b>" + RB.get("pdv.graph_error.txt") + "</b></center>");
        // The message is inserted as given. A null message prints the text "null".
        out.println("<p>" + errorMessage + "</p>");
        
        if (t != null)
        {
            // The trace goes into the page body, between the message and the closing tags.
            t.printStackTrace(out);
        }
        
        out.println("</body></html>");
    }

    public String getImageUrl()
    {
        return null;
    }

    public String getImageMapMarkup()
    {
        return null;
    }

    public String getHtmlFragment()
    {
        return null;
    }
    
    public String getLegendMarkup()
    {
    	return null;
    }

    public Long getCachedSize()
    {
        // Returns null, unlike BinaryResponseImpl, so no size estimate exists for this response.
        return null;
    }
}
