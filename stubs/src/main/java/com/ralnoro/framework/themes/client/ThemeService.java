/*
 * Stand-in for the outside platform: the theme service the dashboard is given (a Spring bean). The installed
 * themes are those of the settings theme.names and theme.<name>.path (the theme root's URI path); a theme
 * not installed is null.
 */
package com.ralnoro.framework.themes.client;

import com.ralnoro.standins.StandInSettings;

import java.util.List;

public class ThemeService implements ThemeServiceInterface
{
    public List<String> getThemeNames()
    {
        return StandInSettings.list("theme.names");
    }

    public Theme getTheme(String name)
    {
        String path = StandInSettings.get("theme." + name + ".path");
        return (path == null) ? null : new Theme(name, path);
    }

    /** The first installed theme. */
    public String getDefaultThemeName()
    {
        List<String> names = getThemeNames();
        return names.isEmpty() ? null : names.get(0);
    }
}
