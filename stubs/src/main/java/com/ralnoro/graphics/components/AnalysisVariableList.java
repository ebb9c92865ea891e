/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): several response variables
 * shown together (one line each).
 */
package com.ralnoro.graphics.components;

public class AnalysisVariableList
{
    private final AnalysisVariable[] variables;

    public AnalysisVariableList(AnalysisVariable[] variables)
    {
        this.variables = variables.clone();
    }

    AnalysisVariable[] getVariables()
    {
        return variables;
    }
}
