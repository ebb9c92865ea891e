/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): the data table
 * and variables of a risk map plot.
 */
package com.ralnoro.graphics.components.riskmapplot;

import com.ralnoro.graphics.components.TableDataModel;

import javax.swing.table.TableModel;

public class RiskMapPlotTableDataModel extends TableDataModel
{
    public RiskMapPlotTableDataModel(TableModel table)
    {
        super(table);
    }
}
