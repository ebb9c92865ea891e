/*
 * Stand-in for the outside platform: the application menu bar's state for one request (menus disabled,
 * selected menu, extra parameters for the menu links), kept as request attributes for the layout page.
 */
package com.ralnoro.framework.webapp.helpers;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class MenuHelper
{
    public static final String MENUS_DISABLED = "sas.framework.MenusDisabled";
    public static final String SELECTED_MENU = "sas.framework.SelectedMenu";
    public static final String SELECTED_SUBMENU = "sas.framework.SelectedSubMenu";
    public static final String MENU_PARAMETERS = "sas.framework.MenuParameters";

    private MenuHelper()
    {
    }

    public static void disableMenus(HttpServletRequest request)
    {
        request.setAttribute(MENUS_DISABLED, Boolean.TRUE);
    }

    public static void setSelectedMenus(String menu, String subMenu, HttpServletRequest request)
    {
        request.setAttribute(SELECTED_MENU, menu);
        request.setAttribute(SELECTED_SUBMENU, subMenu);
    }

    @SuppressWarnings("unchecked")
    public static void addMenuParameter(String name, String value, HttpServletRequest request)
    {
        Map<String, String> parameters = (Map<String, String>) request.getAttribute(MENU_PARAMETERS);
        if (parameters == null) {
            parameters = new LinkedHashMap<String, String>();
            request.setAttribute(MENU_PARAMETERS, parameters);
        }
        parameters.put(name, value);
    }
}
