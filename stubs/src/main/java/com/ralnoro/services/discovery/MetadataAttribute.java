/*
 * Stand-in for the outside platform: a discovery attribute naming a metadata object (id, name, type, repository).
 */
package com.ralnoro.services.discovery;

import com.ralnoro.services.ServiceAttributeInterface;

public class MetadataAttribute implements ServiceAttributeInterface
{
    private final String id;
    private final String name;
    private final String type;
    private final String repository;

    public MetadataAttribute(String id, String name, String type, String repository)
    {
        this.id = id;
        this.name = name;
        this.type = type;
        this.repository = repository;
    }
}
