/*
 * Stand-in for the outside platform: the base of the resource-bundle facades. It loads, with
 * java.util.ResourceBundle, the bundle its subclass names, from the subclass's own package; a key the
 * bundle lacks comes back as the key itself.
 */
package com.ralnoro.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class RBBase
{
    private final String bundleName;

    protected RBBase(String resourceBundleName)
    {
        String pkg = getClass().getName();
        pkg = pkg.substring(0, pkg.lastIndexOf('.') + 1);
        this.bundleName = pkg + resourceBundleName;
    }

    public ResourceBundle _getResources()
    {
        return _getResources(Locale.getDefault());
    }

    public ResourceBundle _getResources(Locale locale)
    {
        return ResourceBundle.getBundle(bundleName, (locale != null) ? locale : Locale.getDefault(),
                getClass().getClassLoader());
    }

    public String _getStringResource(String key)
    {
        return _getStringResource(key, Locale.getDefault());
    }

    public String _getStringResource(String key, Locale locale)
    {
        try {
            return _getResources(locale).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
