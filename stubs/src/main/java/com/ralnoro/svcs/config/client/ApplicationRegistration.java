/*
 * Stand-in for the outside platform: a registered web application (URL root and context).
 */
package com.ralnoro.svcs.config.client;

public class ApplicationRegistration
{
    private final String url;
    private final String context;

    public ApplicationRegistration(String url, String context)
    {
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
