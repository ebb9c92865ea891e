/*
 * Stand-in for the outside platform: a search filter for the metadata repository.
 */
package com.ralnoro.services.information;

public interface FilterInterface
{
    void setOMRTemplate(String template);
}
