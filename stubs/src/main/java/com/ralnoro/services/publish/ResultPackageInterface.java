/*
 * Stand-in for the outside platform: a published result package: name, description and entries.
 */
package com.ralnoro.services.publish;

public interface ResultPackageInterface
{
    String getName();

    String getDescription();

    EntryInterface[] getEntries();
}
