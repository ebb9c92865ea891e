/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): a category (grouping)
 * variable; the role code is kept.
 */
package com.ralnoro.graphics.components;

public class ClassificationVariable extends Variable
{
    private int role;

    public ClassificationVariable(String columnName)
    {
        super(columnName);
    }

    public ClassificationVariable(String columnName, String format, String informat, String label, int role)
    {
        super(columnName, format, informat, label);
        this.role = role;
    }
}
