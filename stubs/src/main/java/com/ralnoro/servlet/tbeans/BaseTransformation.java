/*
 * Stand-in for the outside platform: the base of the view beans that write their own HTML. It holds the
 * bean's id and the request and response it writes for; write gives the markup.
 */
package com.ralnoro.servlet.tbeans;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BaseTransformation
{
    private String id;
    private HttpServletRequest request;
    private HttpServletResponse response;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public HttpServletRequest getRequest()
    {
        return request;
    }

    public void setRequest(HttpServletRequest request)
    {
        this.request = request;
    }

    public HttpServletResponse getResponse()
    {
        return response;
    }

    public void setResponse(HttpServletResponse response)
    {
        this.response = response;
    }

    public abstract void write(PrintWriter out) throws IOException;

    /** Lets go of the request and response once the markup is written. */
    protected void cleanUpResources()
    {
        request = null;
        response = null;
    }

    /** The text with the HTML-significant characters escaped; null gives "". */
    protected static String escape(String text)
    {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
