/*
 * Stand-in for the outside platform: a search filter for the metadata repository.
 */
package com.ralnoro.services.information;

public interface FilterInterface
{
    /** The stand-in hands out whole objects, so a template changes nothing. */
    default void setOMRTemplate(String template)
    {
    }
}
