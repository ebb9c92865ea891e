/*
 * Stand-in for the outside platform: writes the script tags a page needs. Each include key maps to a
 * script file (addMapping) under the web application's scripts/ folder; a key is written at most once per
 * request, and a key with no mapping writes nothing.
 */
package com.ralnoro.servlet.util;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

public class JavaScriptIncludeHandler
{
    private static final Map<String, String> MAPPINGS = new ConcurrentHashMap<String, String>();
    private static final String WRITTEN = JavaScriptIncludeHandler.class.getName() + ".written";

    private final PrintWriter out;
    private final HttpServletRequest request;

    public JavaScriptIncludeHandler(PrintWriter out, HttpServletRequest request)
    {
        this.out = out;
        this.request = request;
    }

    public static void addMapping(String key, String file)
    {
        MAPPINGS.put(key, file);
    }

    @SuppressWarnings("unchecked")
    public void writeIncludes(String key)
    {
        String file = MAPPINGS.get(key);
        if (file == null) {
            return;
        }
        String root = "";
        if (request != null) {
            Set<String> written = (Set<String>) request.getAttribute(WRITTEN);
            if (written == null) {
                written = new HashSet<String>();
                request.setAttribute(WRITTEN, written);
            }
            if (!written.add(key)) {
                return;
            }
            root = request.getContextPath();
        }
        out.println("<script type=\"text/javascript\" src=\"" + root + "/scripts/" + file + "\"></script>");
    }
}
