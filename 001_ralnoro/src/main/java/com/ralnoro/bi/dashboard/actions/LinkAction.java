/*
 * Writes the request's query string straight into the portlet response as HTML-escaped text, after
 * a fixed label and before a line break tag.
 */
package com.ralnoro.bi.dashboard.actions;

import com.ralnoro.portal.portlet.HTMLPortletAction;
import com.ralnoro.portal.portlet.PortletContext;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LinkAction extends HTMLPortletAction {
    @Override
    public String service(HttpServletRequest request,
            HttpServletResponse response, PortletContext ctx)
            throws IOException {
        PrintWriter out = response.getWriter();
        out.println("query string:");
        // When the request has no query string, escapeHtml returns null and println writes the
        // text "null".
        out.println(escapeHtml(request.getQueryString()));
        out.println("<br/>");
        // Returns null rather than a view path as DisplayAction does, because the output has
        // already gone to the writer.
        return null;
    }

    /**
     * Replaces less-than, greater-than, ampersand, double quote and single quote with their
     * entities, so "a<b" becomes "a&lt;b"; all other characters pass through unchanged.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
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
