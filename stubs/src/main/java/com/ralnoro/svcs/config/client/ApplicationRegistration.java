/*
 * Stand-in for the outside platform: a registered web application (name, URL root, context).
 */
package com.ralnoro.svcs.config.client;

public class ApplicationRegistration
{
    private final String name;
    private final String url;
    private final String context;

    public ApplicationRegistration(String name, String url, String context)
    {
        this.name = name;
        this.url = url;
        this.context = context;
    }

    public String getUrl()
    {
        return url;
    }

    public String getContext()
    {
        return context;
    }
}
