/*
 * Stand-in for the outside platform: an HTML entry of a published result package.
 */
package com.ralnoro.services.publish;

public interface HTMLEntryInterface extends EntryInterface
{
}
