/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): the data table
 * and variables of a scatter plot.
 */
package com.ralnoro.graphics.components.scatterplot;

import com.ralnoro.graphics.components.TableDataModel;

import javax.swing.table.TableModel;

public class ScatterPlotTableDataModel extends TableDataModel
{
    public ScatterPlotTableDataModel(TableModel table)
    {
        super(table);
    }
}
