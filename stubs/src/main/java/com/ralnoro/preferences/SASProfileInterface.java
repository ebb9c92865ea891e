/*
 * Stand-in for the outside platform: a user's preference profile.
 */
package com.ralnoro.preferences;

public interface SASProfileInterface
{
    /** The user's own value of the preference, or null when the user has set none. */
    String getAttributeValueAtPersonLevel(String name);
}
