/*
 * Stand-in for the outside platform: resolves the current user's locale.
 */
package com.ralnoro.framework.commons.resolvers;

import java.util.Locale;

public interface LocaleResolverInterface
{
    Locale getUserLocale();
}
