/*
 * Stand-in for the outside platform: the axes of an OLAP data set.
 */
package com.ralnoro.storage.olap;

public interface ResultSetMetadataInterface
{
    /** Axes from index start; count -1 means all the rest. */
    AxisInterface[] getAxes(int start, int count) throws OLAPException;

    AxisInterface getAxis(int index) throws OLAPException;
}
