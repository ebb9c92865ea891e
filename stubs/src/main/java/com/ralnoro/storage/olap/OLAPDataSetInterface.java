/*
 * Stand-in for the outside platform: an OLAP data set: its cells (by ordinal) and its result set metadata (axes).
 */
package com.ralnoro.storage.olap;

public interface OLAPDataSetInterface
{
    long getCellCount() throws OLAPException;

    /** Cells from ordinal start; count -1 means all the rest. */
    Object[] getCells(int start, int count) throws OLAPException;

    String[] getFormattedCells(int start, int count) throws OLAPException;

    ResultSetMetadataInterface getResultSetMetadata() throws OLAPException;
}
