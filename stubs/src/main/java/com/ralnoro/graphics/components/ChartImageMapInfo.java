/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): what a painted chart gives for
 * its HTML image map: the variable lists of each role and the zones of the data elements.
 */
package com.ralnoro.graphics.components;

public class ChartImageMapInfo
{
    private final VariableList columnVariableList;
    private final VariableList rowVariableList;
    private final VariableList categoryVariableList;
    private final VariableList responseVariableList;
    private final VariableList auxiliaryVariableList;
    private final DataZone[] dataElementValueZones;

    ChartImageMapInfo(VariableList columnVariableList, VariableList rowVariableList, VariableList categoryVariableList,
                      VariableList responseVariableList, VariableList auxiliaryVariableList, DataZone[] zones)
    {
        this.columnVariableList = columnVariableList;
        this.rowVariableList = rowVariableList;
        this.categoryVariableList = categoryVariableList;
        this.responseVariableList = responseVariableList;
        this.auxiliaryVariableList = auxiliaryVariableList;
        this.dataElementValueZones = zones;
    }

    public VariableList getColumnVariableList()
    {
        return columnVariableList;
    }

    public VariableList getRowVariableList()
    {
        return rowVariableList;
    }

    public VariableList getCategoryVariableList()
    {
        return categoryVariableList;
    }

    public VariableList getResponseVariableList()
    {
        return responseVariableList;
    }

    public VariableList getAuxiliaryVariableList()
    {
        return auxiliaryVariableList;
    }

    public DataZone[] getDataElementValueZones()
    {
        return dataElementValueZones;
    }
}
