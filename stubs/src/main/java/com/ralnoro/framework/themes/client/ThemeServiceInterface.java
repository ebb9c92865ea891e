/*
 * Stand-in for the outside platform: the theme service (installed theme names, a theme by name).
 */
package com.ralnoro.framework.themes.client;

import java.util.List;

public interface ThemeServiceInterface
{
    List<String> getThemeNames();

    Theme getTheme(String name);
}
