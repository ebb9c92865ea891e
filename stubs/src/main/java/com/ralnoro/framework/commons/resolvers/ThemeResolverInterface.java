/*
 * Stand-in for the outside platform: resolves the name of the current user's theme.
 */
package com.ralnoro.framework.commons.resolvers;

public interface ThemeResolverInterface
{
    String getCurrentThemeName();
}
