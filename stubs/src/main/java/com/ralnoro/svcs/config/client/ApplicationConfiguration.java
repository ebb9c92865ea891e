/*
 * Stand-in for the outside platform: an application's configuration as the platform's web bootstrap keeps it in
 * the servlet context (attribute _sas_ApplicationConfiguration); the dashboard only holds it.
 */
package com.ralnoro.svcs.config.client;

public class ApplicationConfiguration
{
}
