/*
 * Stand-in for the outside platform: the theme resolver the dashboard is given (a Spring bean). Every user
 * has the theme named by the setting theme.current, else the theme service's default.
 */
package com.ralnoro.framework.commons.resolvers;

import com.ralnoro.framework.themes.client.ThemeService;
import com.ralnoro.standins.StandInSettings;

public class ThemeResolver implements ThemeResolverInterface
{
    public String getCurrentThemeName()
    {
        return StandInSettings.get("theme.current", new ThemeService().getDefaultThemeName());
    }
}
