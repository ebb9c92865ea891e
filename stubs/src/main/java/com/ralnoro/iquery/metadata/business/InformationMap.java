/*
 * Stand-in for the outside platform: an information map: its structure (relational or OLAP), folders and items, held in memory.
 */
package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.StructureOfData;

public class InformationMap extends BusinessModel
{
    private final StructureOfData structure;
    private final MapFolder rootMapFolder;

    public InformationMap(String label, StructureOfData structure, MapFolder rootMapFolder)
    {
        super(label);
        this.structure = structure;
        this.rootMapFolder = rootMapFolder;
    }

    public StructureOfData getStructure()
    {
        return structure;
    }

    public MapFolder getRootMapFolder() throws MetadataException
    {
        if (rootMapFolder == null) {
            throw new MetadataException("information map " + getLabel() + " has no root folder");
        }
        return rootMapFolder;
    }
}
