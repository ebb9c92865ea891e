/*
 * Stand-in for the outside platform: an entry type that can be imported from a file.
 */
package com.ralnoro.report.repository;

public interface ImportedEntryInterface extends EntryInterface
{
    String getImportFileName();

    boolean isValidType(String type);

    boolean isValidEntry();
}
