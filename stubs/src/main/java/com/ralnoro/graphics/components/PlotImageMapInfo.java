/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): what a painted plot gives for
 * its HTML image map: the variable lists of each role and the zones of the points.
 */
package com.ralnoro.graphics.components;

public class PlotImageMapInfo
{
    private final VariableList columnVariableList;
    private final VariableList rowVariableList;
    private final VariableList xVariableList;
    private final VariableList yVariableList;
    private final VariableList auxiliaryVariableList;
    private final DataZone[] dataElementValueZones;

    PlotImageMapInfo(VariableList columnVariableList, VariableList rowVariableList, VariableList xVariableList,
                     VariableList yVariableList, VariableList auxiliaryVariableList, DataZone[] zones)
    {
        this.columnVariableList = columnVariableList;
        this.rowVariableList = rowVariableList;
        this.xVariableList = xVariableList;
        this.yVariableList = yVariableList;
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

    public VariableList getXVariableList()
    {
        return xVariableList;
    }

    public VariableList getYVariableList()
    {
        return yVariableList;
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
