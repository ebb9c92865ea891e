/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): the data table and
 * variables of a bar chart.
 */
package com.ralnoro.graphics.components.barchart;

import com.ralnoro.graphics.components.TableDataModel;

import javax.swing.table.TableModel;

public class BarChartTableDataModel extends TableDataModel
{
    public BarChartTableDataModel(TableModel table)
    {
        super(table);
    }
}
