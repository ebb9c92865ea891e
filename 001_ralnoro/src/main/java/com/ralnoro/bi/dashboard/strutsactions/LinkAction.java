/*
 * Echoes the request's raw query string back as the response body, HTML-escaped so that markup in
 * the URL is shown as text rather than rendered.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LinkAction extends Action
{
  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws Exception
  {
    PrintWriter out = response.getWriter();
    out.println("queryString: "+escapeHtml(request.getQueryString()));
    // Returning no forward tells Struts the response has already been written, so no view is
    // rendered after this text.
    return null;
  }

  /**
   * Replaces each of the five characters & < > " ' with its entity and copies every other
   * character unchanged, so "a<b" becomes "a&lt;b"; a null input yields the string "null".
   */
  private static String escapeHtml(String value)
  {
    if (value == null)
      return String.valueOf(value);
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
