/*
 * Stand-in for the outside platform: an item id that query metadata does not hold.
 */
package com.ralnoro.iquery.metadata;

public class InvalidIDException extends MetadataException
{
    public InvalidIDException(String message)
    {
        super(message);
    }
}
