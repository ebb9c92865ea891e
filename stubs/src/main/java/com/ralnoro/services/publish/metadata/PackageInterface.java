/*
 * Stand-in for the outside platform: a package of a publishing channel: creation time and its result package.
 */
package com.ralnoro.services.publish.metadata;

public interface PackageInterface
{
    long getCreationDate();

    String getCreationDateString();

    Object newServiceObject();
}
