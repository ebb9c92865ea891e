/*
 * Stand-in for the outside platform: gives the URL root of a registered application.
 */
package com.ralnoro.svcs.config.client;

public interface UrlGeneratorInterface
{
    String getRootUrl(String applicationName);
}
