/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): a chain of the formatted values one
 * data element has for the variables of a VariableList, in the same order.
 */
package com.ralnoro.graphics.components;

public class ValueList
{
    private final String formattedValue;
    private final ValueList next;

    ValueList(String formattedValue, ValueList next)
    {
        this.formattedValue = formattedValue;
        this.next = next;
    }

    public String getFormattedValue()
    {
        return formattedValue;
    }

    public ValueList getNext()
    {
        return next;
    }
}
