/*
 * Stand-in for the outside platform: a file object of the metadata server.
 */
package com.ralnoro.services.information.metadata;

public interface FileInterface extends MetadataInterface
{
}
