/*
 * Stand-in for the outside platform: the provider of a table view's own commands (sort, page) sent back to
 * its controller URL. The table views here carry no commands of their own, so executeCommand has nothing to
 * carry out; the provider holds its name, controller URL and locale.
 */
package com.ralnoro.actionprovider;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpActionProvider implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String controllerURL;
    private Locale locale;

    public void setName(String name)
    {
        this.name = name;
    }

    public void setControllerURL(String controllerURL)
    {
        this.controllerURL = controllerURL;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    public void executeCommand(HttpServletRequest request, HttpServletResponse response, Map arguments)
    {
    }
}
