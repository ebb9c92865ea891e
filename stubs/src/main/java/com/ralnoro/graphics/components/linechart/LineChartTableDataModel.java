/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): the data table and
 * variables of a line chart.
 */
package com.ralnoro.graphics.components.linechart;

import com.ralnoro.graphics.components.TableDataModel;

import javax.swing.table.TableModel;

public class LineChartTableDataModel extends TableDataModel
{
    public LineChartTableDataModel(TableModel table)
    {
        super(table);
    }
}
