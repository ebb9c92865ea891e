package com.ralnoro.bi.dashboard.common;

import com.ralnoro.framework.commons.holders.LocaleHolder;
import com.ralnoro.framework.commons.resolvers.LocaleResolverInterface;

import java.util.Locale;

/**
 * Implement the locale resolver interface so we have a way to resolve the current
 * locale in the various rules.
 */
public class SimpleLocaleResolver implements LocaleResolverInterface {

    /**
     * Get the locale for the current user.
     */
    public Locale getUserLocale() {
        // The locale is read from LocaleHolder, which supplies the value for the current user.
        return LocaleHolder.getLocale();
    }

    /**
     * Set the locale for the current user.
     */
    public void setUserLocale(Locale locale) {
        LocaleHolder.setLocale(locale);
    }
}
