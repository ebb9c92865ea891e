/*
 * Stand-in for the outside platform: an axis of an OLAP data set: its headers and tuples.
 */
package com.ralnoro.storage.olap;

public interface AxisInterface
{
    String[] getAxisHeaders() throws OLAPException;

    /** Tuples from index start; count -1 means all the rest. */
    TupleInterface[] getTuples(int start, int count) throws OLAPException;

    TupleInterface getTuple(int index) throws OLAPException;

    int getTupleCount() throws OLAPException;
}
