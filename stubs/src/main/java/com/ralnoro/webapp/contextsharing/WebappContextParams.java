/*
 * Stand-in for the outside platform: the parameters with which one web application hands a user's shared
 * session to another. getURL gives the start URL with the session id (saspfs_sessionid) and every
 * request parameter set here added to its query string (a map's entries each under its own key).
 */
package com.ralnoro.webapp.contextsharing;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.webapp.ServicesFacade;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class WebappContextParams
{
    private final SessionContextInterface sessionContext;
    private final Map<String, Object> requestParams = new LinkedHashMap<String, Object>();
    private String startURL;

    public WebappContextParams(SessionContextInterface sessionContext)
    {
        this.sessionContext = sessionContext;
    }

    public WebappContextParams(SessionContextInterface sessionContext, String startURL)
    {
        this.sessionContext = sessionContext;
        this.startURL = startURL;
    }

    /** A new session of the platform's session service for the user; the request and the share flag change nothing here. */
    public WebappContextParams(UserContextInterface user, HttpServletRequest request, boolean share)
            throws RemoteException, ServiceException
    {
        this.sessionContext = ServicesFacade.getSessionService().newSessionContext(user);
    }

    public SessionContextInterface getSessionContext()
    {
        return sessionContext;
    }

    public void setStartURL(String startURL)
    {
        this.startURL = startURL;
    }

    public Map<String, Object> getRequestParams()
    {
        return requestParams;
    }

    public void setParamRequestType(String value)
    {
        requestParams.put("saspfs_request_type", value);
    }

    public void setParamRequestAction(String value)
    {
        requestParams.put("saspfs_request_action", value);
    }

    public void setParamRequestEntitykey(String value)
    {
        requestParams.put("saspfs_request_entitykey", value);
    }

    public void setParamRequestSource(String value)
    {
        requestParams.put("saspfs_request_source", value);
    }

    public void setParamRequestPathUrl(String value)
    {
        requestParams.put("saspfs_request_path_url", value);
    }

    public void setParamRequestAuthDomain(String value)
    {
        requestParams.put("saspfs_request_authdomain", value);
    }

    public void setParamRequestBacklabelList(List value)
    {
        requestParams.put("saspfs_request_backlabel_list", value);
    }

    public void setParamRequestBackurlList(List value)
    {
        requestParams.put("saspfs_request_backurl_list", value);
    }

    /** The start URL with the session id and the request parameters (a map value: each entry under its own key). */
    public String getURL() throws RemoteException, UnsupportedEncodingException
    {
        StringBuilder url = new StringBuilder(startURL);
        url.append(startURL.indexOf('?') < 0 ? '?' : '&');
        url.append("saspfs_sessionid=").append(URLEncoder.encode(sessionContext.getEntityKey(), "UTF-8"));
        for (Map.Entry<String, Object> param : requestParams.entrySet()) {
            if (param.getValue() instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) param.getValue()).entrySet()) {
                    append(url, String.valueOf(entry.getKey()), entry.getValue());
                }
            } else {
                append(url, param.getKey(), param.getValue());
            }
        }
        return url.toString();
    }

    /** Each value of an array or list (or the value itself) under the key; nulls are left out. */
    private static void append(StringBuilder url, String key, Object value) throws UnsupportedEncodingException
    {
        Collection<?> values = (value instanceof Object[]) ? Arrays.asList((Object[]) value)
                : (value instanceof Collection) ? (Collection<?>) value : Collections.singleton(value);
        for (Object v : values) {
            if (v != null) {
                url.append('&').append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(v.toString(), "UTF-8"));
            }
        }
    }
}
