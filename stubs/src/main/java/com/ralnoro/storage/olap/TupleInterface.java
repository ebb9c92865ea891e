/*
 * Stand-in for the outside platform: a tuple on an OLAP axis: one element per dimension level.
 */
package com.ralnoro.storage.olap;

public interface TupleInterface
{
    int getTupleDepth() throws OLAPException;

    TupleElementInterface getElement(int index) throws OLAPException;
}
