/*
 * Stand-in for the outside platform: a transformation entity of the metadata server (the content objects the
 * dashboard stores), with its transform role; here an object of the in-memory metadata store.
 */
package com.ralnoro.metadata.remote;

public interface Transformation extends PrimaryType
{
    String getTransformRole();
}
