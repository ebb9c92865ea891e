/*
 * Stand-in for the outside platform: the path of a part of the user's theme. The theme root is the one kept
 * in the session under THEME_URL (set by the dashboard), else the default theme of the theme service; an
 * "IMAGE" path is that root's images/ folder. The theme paths here are always absolute.
 */
package com.ralnoro.framework.webapp.helpers;

import com.ralnoro.framework.themes.client.ThemeService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public final class ThemeHelper
{
    private ThemeHelper()
    {
    }

    public static String getThemePath(String part, boolean absolute, HttpServletRequest request)
    {
        HttpSession session = request.getSession(false);
        String root = (session == null) ? null : (String) session.getAttribute("THEME_URL");
        if (root == null) {
            ThemeService service = new ThemeService();
            root = service.getTheme(service.getDefaultThemeName()).getURIPath();
        }
        if (!root.endsWith("/")) {
            root = root + "/";
        }
        return "IMAGE".equals(part) ? root + "images/" : root;
    }
}
