/*
 * Builds a key for a portlet request from its session identifiers, originating host and portlet
 * id. These come from request parameters, except that the portal session id is taken first from
 * the session context stored in the HTTP session. Two keys are equal when their joined key strings
 * match, so the class can serve as a map key.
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
  /**
   * Values are joined by "&", with "0" for each missing one; for example, a request carrying only
   * portlet id p1 gives "0&0&0&0&p1".
   */
  String keyString = "";
  String sessionKeyString = null;

  public PortletRequestInfoKey(HttpServletRequest request) {

    // read in the default parms
    saspfsRootSessionId = request.getParameter("saspfs_http_root_session_id");
    keyString += (saspfsRootSessionId == null ? "0" : saspfsRootSessionId) + "&";
    String reqSaspfsSessionId = request.getParameter("saspfs_sessionid");

    // try to get the session from the existing session //
    SessionContextInterface sesCtx = (SessionContextInterface) request
        .getSession().getAttribute("saspfs_sessionid");
    String sesSaspfsSessionId = null;
    try {
      // A failure while reading the entity key is ignored, and the saspfs_sessionid request
      // parameter is used instead.
      sesSaspfsSessionId = (sesCtx != null) ? sesCtx.getEntityKey() : null;
    } catch (Exception e) {
    }

    saspfsSessionId = (sesSaspfsSessionId != null) ? sesSaspfsSessionId
        : reqSaspfsSessionId;
    keyString += (saspfsSessionId == null ? "0" : saspfsSessionId) + "&";
    bipSessionId = request.getParameter("com.ralnoro.bip.sessionid");
    keyString += (bipSessionId == null ? "0" : bipSessionId) + "&";
    saspfs_http_root_session_host = request
        .getParameter("saspfs_http_root_session_host");
    keyString += (saspfs_http_root_session_host == null ? "0"
        : saspfs_http_root_session_host) + "&";
    sasportal_portletid = request.getParameter("sasportal_portletid");
    keyString += (sasportal_portletid == null ? "0" : sasportal_portletid);
  }

  public String getSessionKeyString() {
    // Built once, on the first call, and only if at least one session-level value is present;
    // otherwise null is returned. Unlike keyString, this leaves out the portlet id and writes
    // missing parts as the text null, so a request with only root id r1 gives "r1&null&null&null".
    if (sessionKeyString == null
        && (saspfsRootSessionId != null || saspfsSessionId != null
            || bipSessionId != null || saspfs_http_root_session_host != null)) {
      // WARNING the "&" is used as a delimiter in the key string
      // do not use "&" for part of the key
      sessionKeyString = saspfsRootSessionId + "&" + saspfsSessionId + "&"
          + bipSessionId + "&" + saspfs_http_root_session_host;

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
   * Equality rests on keyString alone, the same value hashCode uses.
   */
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }
    if (!(o instanceof PortletRequestInfoKey)) {
      return false;
    }
    PortletRequestInfoKey otherKey = (PortletRequestInfoKey) o;
    String otherKeyStr = otherKey.getKeyString();
    return (keyString == null && otherKeyStr == null)
        || keyString.equals(otherKeyStr);
  }

  public int hashCode() {
    return (keyString == null) ? 0 : keyString.hashCode();
  }

}
