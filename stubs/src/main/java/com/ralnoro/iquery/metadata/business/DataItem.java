/*
 * Stand-in for the outside platform: a data item of an information map: its structure, usage and expression, held in memory.
 */
package com.ralnoro.iquery.metadata.business;

public class DataItem extends BusinessItem
{
    private final int structure;
    private final int usage;
    private final Object expression;
    private final int expressionType;

    public DataItem(String id, String label, String description, int structure, int usage, Object expression,
            int expressionType)
    {
        super(id, label, description);
        this.structure = structure;
        this.usage = usage;
        this.expression = expression;
        this.expressionType = expressionType;
    }

    /** One of the StructureOfDataItem codes. */
    public int getStructure()
    {
        return structure;
    }

    /** One of the DataItemActionType usage codes. */
    public int getUsage()
    {
        return usage;
    }

    /** The physical item the data item reads (for OLAP maps an OlapItem). */
    public Object getExpression()
    {
        return expression;
    }

    public int getExpressionType()
    {
        return expressionType;
    }
}
