/*
 * Stand-in for the outside platform: a repository entity of the metadata server (name, id, fully qualified id);
 * here the one repository of the in-memory metadata store.
 */
package com.ralnoro.metadata.remote;

public interface Root
{
    String getName();

    String getId();

    String getFQID();
}
