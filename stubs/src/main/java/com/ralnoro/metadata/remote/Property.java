/*
 * Stand-in for the outside platform: a property entity of the metadata server (name and default value); here an
 * object of the in-memory metadata store, updated in place.
 */
package com.ralnoro.metadata.remote;

public interface Property extends PrimaryType
{
    String getDefaultValue();

    void setDefaultValue(String value);

    void updateMetadataAll();
}
