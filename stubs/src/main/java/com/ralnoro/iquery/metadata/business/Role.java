/*
 * Stand-in for the outside platform: the role of a result item in a data selection: column, row or background.
 */
package com.ralnoro.iquery.metadata.business;

public final class Role
{
    public static final Role COLUMN = new Role("COLUMN");
    public static final Role ROW = new Role("ROW");
    public static final Role BACKGROUND = new Role("BACKGROUND");

    private final String name;

    private Role(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
