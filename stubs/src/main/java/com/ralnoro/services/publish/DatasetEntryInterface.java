/*
 * Stand-in for the outside platform: a data set entry of a published result package: its member name and rows.
 */
package com.ralnoro.services.publish;

import java.sql.ResultSet;

public interface DatasetEntryInterface extends EntryInterface
{
    String getMemberName();

    ResultSet getResultSet();
}
