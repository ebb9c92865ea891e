/*
 * Holds an error message and an optional throwable, and writes them as a small UTF-8 HTML page
 * with a localized heading, the HTML-escaped message and the stack trace. The image, map,
 * fragment, legend and size accessors all return null, so the written page is the only content
 * callers get.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.i18n.RB;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * Simple error response object that just lets you set an error message and displays it
 *
 */
public class ErrorResponseImpl implements PdvResponse
{
	private Object key=null;
	private String errorMessage=null;
	private Throwable t=null;
	/**
	 * Defaults to true; only the setter changes it.
	 */
	private boolean displayInIframe=true;
	
	public void setPdvResponseKey(Object key) { this.key=key; }
	public Object getPdvResponseKey() { return key; }
	public boolean displayInIframe() { return displayInIframe; }
	public void setDisplayInIframe(boolean b) { displayInIframe=b; }
	public void setErrorMessage(String msg) { this.errorMessage=msg; }
	public String getErrorMessage() { return errorMessage; }
	public void setSourceThrowable(Throwable t){
		this.t=t;
	}
	
	/**
	 * Ignored: writeOutput always sets text/html; charset=UTF-8.
	 */
	public void setContentType(String contentType)
	{
		// n/a
	}
	/**
	 * A null message passes through escapeHtml unchanged and is concatenated as the text "null".
	 */
	public void writeOutput(HttpServletResponse resp) throws IOException
	{
		resp.setContentType("text/html; charset=UTF-8");
		PrintWriter out=resp.getWriter();

		out.println("<html><head></head>");
		out.println("<body><center><b>"+RB.get("pdv.graph_error.txt")+"</b></center>");
		out.println("<p>"+escapeHtml(errorMessage)+"</p>");
		if(t!=null)
			t.printStackTrace(out);
		out.println("</body></html>");
	}
	public String getImageUrl() { return null; }
	public String getImageMapMarkup() { return null; }
	public String getHtmlFragment() { return null; }
	public String getLegendMarkup() { return null; }
	public Long getCachedSize() { return null; }

	/** Escapes HTML special characters; null stays null */
	private static String escapeHtml(String s)
	{
		// Each of < > & " ' becomes an entity, so "a<b" gives "a&lt;b".
		if(s==null)
			return null;
		StringBuilder sb=new StringBuilder(s.length());
		for(int i=0;i<s.length();i++)
		{
			char c=s.charAt(i);
			switch(c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
