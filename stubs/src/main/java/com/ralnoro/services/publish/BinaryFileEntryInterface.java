/*
 * Stand-in for the outside platform: a binary file entry of a published result package.
 */
package com.ralnoro.services.publish;

public interface BinaryFileEntryInterface extends EntryInterface
{
}
