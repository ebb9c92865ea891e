/*
 * Stand-in for the outside platform: the error of an OLAP data set call.
 */
package com.ralnoro.storage.olap;

public class OLAPException extends Exception
{
    public OLAPException(String message)
    {
        super(message);
    }
}
