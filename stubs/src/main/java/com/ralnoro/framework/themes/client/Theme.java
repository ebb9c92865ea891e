/*
 * Stand-in for the outside platform: one installed theme, by name, with the URI path of its root.
 */
package com.ralnoro.framework.themes.client;

public class Theme
{
    private final String name;
    private final String uriPath;

    public Theme(String name, String uriPath)
    {
        this.name = name;
        this.uriPath = uriPath;
    }

    public String getName()
    {
        return name;
    }

    public String getURIPath()
    {
        return uriPath;
    }
}
