/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): a chain of the variables of one
 * role (category, response, auxiliary ...) as the image map info gives them.
 */
package com.ralnoro.graphics.components;

public class VariableList
{
    private final Variable variable;
    private final VariableList next;

    VariableList(Variable variable, VariableList next)
    {
        this.variable = variable;
        this.next = next;
    }

    /** The chain of the non-null variables, or null when there is none. */
    static VariableList of(Variable[] variables)
    {
        VariableList list = null;
        for (int i = variables.length - 1; i >= 0; i--) {
            if (variables[i] != null) {
                list = new VariableList(variables[i], list);
            }
        }
        return list;
    }

    public String getLabel()
    {
        return variable.getLabel();
    }

    public String getColumnName()
    {
        return variable.getColumnName();
    }

    public VariableList getNext()
    {
        return next;
    }
}
