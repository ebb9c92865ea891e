/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): a column of the data table, named (or,
 * for a PlotVariable, by position), with the format its values are shown in and a label.
 */
package com.ralnoro.graphics.components;

public class Variable
{
    private final String columnName;
    private final String format;
    private final String informat;
    private final String label;

    public Variable(String columnName)
    {
        this(columnName, null, null, null);
    }

    public Variable(String columnName, String format, String informat, String label)
    {
        this.columnName = columnName;
        this.format = format;
        this.informat = informat;
        this.label = label;
    }

    public String getColumnName()
    {
        return columnName;
    }

    public String getFormat()
    {
        return format;
    }

    /** The label, else the column name. */
    public String getLabel()
    {
        return label != null ? label : columnName;
    }

    /** The column position in the table, or -1 when the column is named. */
    int getColumnIndex()
    {
        return -1;
    }
}
