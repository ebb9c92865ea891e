/*
 * Stand-in for the outside platform: an element (member) of an OLAP tuple.
 */
package com.ralnoro.storage.olap;

public interface TupleElementInterface
{
    String getLabel() throws OLAPException;

    String getFormat() throws OLAPException;
}
