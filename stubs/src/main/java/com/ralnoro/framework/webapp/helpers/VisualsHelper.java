/*
 * Stand-in for the outside platform: the page decorations an action sets for its layout page (title, title
 * add-on, content page, messages). Each is kept as a request attribute under the names below, for the
 * page to read.
 */
package com.ralnoro.framework.webapp.helpers;

import com.ralnoro.framework.webapp.util.Messages;

import javax.servlet.http.HttpServletRequest;

public final class VisualsHelper
{
    public static final String PAGE_TITLE = "sas.framework.PageTitle";
    public static final String TITLE_ADD_ON = "sas.framework.TitleAddOn";
    public static final String CONTENT = "sas.framework.Content";
    public static final String MESSAGES = "sas.framework.Messages";

    private VisualsHelper()
    {
    }

    public static void setPageTitle(String title, HttpServletRequest request)
    {
        request.setAttribute(PAGE_TITLE, title);
    }

    public static void setTitleAddOn(String addOn, HttpServletRequest request)
    {
        request.setAttribute(TITLE_ADD_ON, addOn);
    }

    public static void setContent(String path, HttpServletRequest request)
    {
        request.setAttribute(CONTENT, path);
    }

    /** The messages of this request; a new, empty set when none was saved yet. */
    public static Messages getMessages(HttpServletRequest request)
    {
        Messages messages = (Messages) request.getAttribute(MESSAGES);
        if (messages == null) {
            messages = new Messages();
            request.setAttribute(MESSAGES, messages);
        }
        return messages;
    }

    public static void saveMessages(HttpServletRequest request, Messages messages)
    {
        request.setAttribute(MESSAGES, messages);
    }
}
