/*
 * Parses a URL's query string once, in the constructor, into a map from decoded names to lists of
 * decoded values in order of appearance. The lookup methods only read that map.
 */
package com.ralnoro.bi.dashboard.pdv;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

class UrlParamFetcher implements ParamFetcher {
    HashMap paramMap;

    public UrlParamFetcher(String url) {
        paramMap = new HashMap();
        // Delimiters come back as tokens, so "=" marks the token before it as a name. "a=1&a=2"
        // gives a → [1, 2], and "b=&c=3" gives b an empty value. A name with no "=" is never
        // added, and a trailing "=" throws inside the try and is dropped.
        StringTokenizer tokenizer = new StringTokenizer(url, "?&=", true);
        String previous = null;
        while (tokenizer.hasMoreTokens()) {
            String current = tokenizer.nextToken();
            if ("?".equals(current) || "&".equals(current)) {
                // separators, nothing to do
            } else if ("=".equals(current)) {
                try {
                    current = tokenizer.nextToken();
                    addParam(URLDecoder.decode(previous, "UTF-8"),
                            URLDecoder.decode(("&".equals(current)) ? ""
                                    : current, "UTF-8"));
                } catch (Exception e) {
                    // missing or undecodable token, the parameter is skipped
                }
            } else {
                // a parameter name (or the part before "?")
                previous = current;
            }
        }
    }

    public Iterator getParameterNames() {
        return paramMap.keySet().iterator();
    }

    /**
     * Repeated names append to their list instead of replacing it.
     */
    private void addParam(String key, String value) {
        ArrayList valList = (ArrayList) paramMap.get(key);
        if (valList == null)
            valList = new ArrayList();
        valList.add(value);
        paramMap.put(key, valList);
    }

    public String getParameter(String param) {
        ArrayList valList = (ArrayList) paramMap.get(param);
        if (valList == null)
            return null;
        // Returns the first value seen, or null for an unknown name.
        return (String) valList.get(0);
    }

    public String[] getParameterValues(String param) {
        ArrayList valList = (ArrayList) paramMap.get(param);
        if (valList == null)
            return null;
        Object[] objs = valList.toArray();
        String[] strs = new String[objs.length];
        for (int i = 0; i < strs.length; i++)
            strs[i] = (String) objs[i];
        return strs;
    }
}
