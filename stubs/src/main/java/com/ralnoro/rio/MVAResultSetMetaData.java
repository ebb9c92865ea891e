/*
 * Stand-in for the outside platform: result set metadata of an MVA connection, with each column's format.
 */
package com.ralnoro.rio;

import java.sql.ResultSetMetaData;

public interface MVAResultSetMetaData extends ResultSetMetaData
{
    String getColumnFormatName(int column) throws RIOException;

    int getColumnFormatWidth(int column) throws RIOException;

    int getColumnFormatDecimal(int column) throws RIOException;
}
