/*
 * Stand-in for the outside platform: a metadata server entity as the remote metadata API hands it out (public type
 * and usage version). Here it is an object of the in-memory metadata store (impl.MdObject).
 */
package com.ralnoro.metadata.remote;

public interface PrimaryType
{
    String getName();

    String getPublicType();

    void setPublicType(String publicType);

    double getUsageVersion();

    void setUsageVersion(double usageVersion);
}
