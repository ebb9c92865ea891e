/*
 * Stand-in for the outside platform: a folder (tree) entity of the metadata server; here an object of the in-memory
 * metadata store.
 */
package com.ralnoro.metadata.remote;

public interface Tree extends PrimaryType
{
}
