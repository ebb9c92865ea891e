/*
 * Stand-in for the outside platform: a user's theme as the dashboard context holds it.
 */
package com.ralnoro.webapp.themes;

public class Theme
{
}
