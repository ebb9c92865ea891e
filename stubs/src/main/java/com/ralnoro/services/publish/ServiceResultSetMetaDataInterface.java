/*
 * Stand-in for the outside platform: the column formats of a stored process result set.
 */
package com.ralnoro.services.publish;

public interface ServiceResultSetMetaDataInterface
{
    String getFormatName(int column);

    int getFormatFieldLength(int column);

    int getPrecision(int column);
}
