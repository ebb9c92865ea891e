/*
 * Stand-in for the outside platform: the URL that opens another web application in the caller's shared
 * session (the session context kept in the HTTP session), with a way back (back URL and label).
 */
package com.ralnoro.webapp.remote.session;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.webapp.contextsharing.WebappContextParams;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

public final class RemoteContextManager
{
    public static final String SESSION_CONTEXT = "com.ralnoro.services.session.remote.SessionContextInterface";

    private RemoteContextManager()
    {
    }

    /** backTitle: the back link's tooltip, which the stand-in's back link does not carry. */
    public static String getSSOUrl(HttpServletRequest request, String url, String backURL, String backLabel,
            String backTitle) throws Exception
    {
        SessionContextInterface sessionContext =
                (SessionContextInterface) request.getSession().getAttribute(SESSION_CONTEXT);
        WebappContextParams params = new WebappContextParams(sessionContext, url);
        params.setParamRequestBackurlList(Collections.singletonList(backURL));
        params.setParamRequestBacklabelList(Collections.singletonList(backLabel));
        return params.getURL();
    }
}
