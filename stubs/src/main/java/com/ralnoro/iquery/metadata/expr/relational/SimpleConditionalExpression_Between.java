/*
 * Stand-in for the outside platform: a condition that a data item lies between two expressions, held as set.
 */
package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.business.DataItem;

public class SimpleConditionalExpression_Between
{
    private Object leftExpression;
    private Object rightExpression;
    private DataItem whatToCompare;

    public void setLeftExpression(Object leftExpression)
    {
        this.leftExpression = leftExpression;
    }

    public void setRightExpression(Object rightExpression)
    {
        this.rightExpression = rightExpression;
    }

    public void setWhatToCompare(DataItem whatToCompare)
    {
        this.whatToCompare = whatToCompare;
    }
}
