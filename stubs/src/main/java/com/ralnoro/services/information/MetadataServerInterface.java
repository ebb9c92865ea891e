/*
 * Stand-in for the outside platform: a metadata server as the information services name it; here the in-memory
 * MetadataServer.
 */
package com.ralnoro.services.information;

public interface MetadataServerInterface
{
    String getName();
}
