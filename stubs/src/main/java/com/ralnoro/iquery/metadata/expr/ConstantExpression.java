/*
 * Stand-in for the outside platform: a constant in a query expression: its value and expression type, held as set.
 */
package com.ralnoro.iquery.metadata.expr;

public class ConstantExpression
{
    private int expressionType;
    private String value;

    public void setExpressionType(int expressionType)
    {
        this.expressionType = expressionType;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
