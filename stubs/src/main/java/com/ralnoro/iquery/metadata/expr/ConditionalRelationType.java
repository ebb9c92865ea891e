/*
 * Stand-in for the outside platform: the relation joining two conditions (AND).
 */
package com.ralnoro.iquery.metadata.expr;

public final class ConditionalRelationType
{
    public static final ConditionalRelationType AND = new ConditionalRelationType("AND");

    private final String name;

    private ConditionalRelationType(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
