/*
 * Stand-in for the outside platform: an error reading or changing query (information map) metadata.
 */
package com.ralnoro.iquery.metadata;

public class MetadataException extends Exception
{
    public MetadataException(String message)
    {
        super(message);
    }
}
