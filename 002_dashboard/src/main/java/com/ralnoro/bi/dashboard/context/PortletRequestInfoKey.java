/*
 * Builds an identity key for a portlet request from five values: root session id, session id, bip
 * session id, root session host and portlet id. The session id comes from the HTTP session's
 * session context when one is present, and otherwise from the request parameter. Each missing
 * value becomes "0", and the values are joined with "&" into keyString, which alone drives equals
 * and hashCode. getSessionKeyString lazily builds a second key from the first four values only,
 * without the portlet id.
 */
package com.ralnoro.bi.dashboard.context;

import com.ralnoro.services.session.SessionContextInterface;

import javax.servlet.http.HttpServletRequest;

public class PortletRequestInfoKey {

    String saspfsRootSessionId = null;
    String saspfsSessionId = null;
    String bipSessionId = null;
    String saspfs_http_root_session_host = null;
    String sasportal_portletid = null;

    String keyString = "";
    String sessionKeyString = null;

    /**
     * request.getSession() with no argument creates an HTTP session if none exists, so building a
     * key can start a session.
     */
    public PortletRequestInfoKey(HttpServletRequest request) {

        saspfsRootSessionId = request.getParameter("saspfs_http_root_session_id");
        keyString += (saspfsRootSessionId == null?"0":saspfsRootSessionId) + "&";

        // get saspfsSessionId from the request
        String reqSaspfsSessionId = request.getParameter("saspfs_sessionid");

        // get saspfsSessionId from the session context (if it exists)
        SessionContextInterface sesCtx = (SessionContextInterface)request.getSession().getAttribute( "com.ralnoro.services.session.remote.SessionContextInterface" );
        String sesSaspfsSessionId = null;
        try {
            // Any failure reading the entity key is swallowed, and the request parameter is used
            // instead.
            sesSaspfsSessionId = (sesCtx != null)?sesCtx.getEntityKey():null;
        }
        catch (Exception ignored) {
        }

        // get saspfsSessionId from the session context, if available, otherwise get it from the request
        saspfsSessionId = (sesSaspfsSessionId != null)? sesSaspfsSessionId : reqSaspfsSessionId;
        keyString += (saspfsSessionId == null?"0":saspfsSessionId) + "&";

        bipSessionId = request.getParameter("com.ralnoro.bip.sessionid");
        keyString += (bipSessionId == null?"0":bipSessionId) + "&";

        saspfs_http_root_session_host = request.getParameter("saspfs_http_root_session_host");
        keyString += (saspfs_http_root_session_host == null?"0":saspfs_http_root_session_host) + "&";

        sasportal_portletid = request.getParameter("sasportal_portletid");
        // With root "r1", session-context key "e7", no bip id, host "h" and portlet "p3",
        // keyString becomes "r1&e7&0&h&p3".
        keyString += (sasportal_portletid == null?"0":sasportal_portletid);

    }

    public String getSessionKeyString() {
        // Returns null when all four session values are null. Otherwise the result is built once
        // and cached, and missing parts show up as the text "null" rather than "0": with only root
        // "r1", the result is "r1&null&null&null".
        if (sessionKeyString == null && (
                   saspfsRootSessionId != null
                || saspfsSessionId != null
                || bipSessionId != null
                || saspfs_http_root_session_host != null))
        {
            sessionKeyString = saspfsRootSessionId + "&" + saspfsSessionId +
                        "&" + bipSessionId + "&" + saspfs_http_root_session_host;
        }
        return sessionKeyString;
    }

    public String getSaspfsRootSessionId() {
        return saspfsRootSessionId;
    }

    public String getSaspfsSessionId() {
        return saspfsSessionId;
    }

    public String getBipSessionId() {
        return bipSessionId;
    }

    public String getKeyString() {
        return keyString;
    }

    /**
     * Two keys are equal when their key strings match. hashCode is derived from the key string,
     * so this key works for hash lookups.
     */
    public boolean equals(Object o) {
        if (o == null) return false;

        if (!(o instanceof PortletRequestInfoKey)) return false;

        PortletRequestInfoKey otherKey = (PortletRequestInfoKey) o;
        String otherKeyStr = otherKey.getKeyString();

        // Because missing values become "0", a request without a parameter and one whose parameter
        // is literally "0" give equal keys.
        return ((keyString == null && otherKeyStr == null) ||
                  keyString.equals(otherKeyStr)
               );
    }

    public int hashCode() {
        return (keyString == null) ? 0 : keyString.hashCode();
    }

}
