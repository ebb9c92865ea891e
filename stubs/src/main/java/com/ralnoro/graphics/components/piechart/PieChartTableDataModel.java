/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see components.Graph): the data table and
 * variables of a pie chart.
 */
package com.ralnoro.graphics.components.piechart;

import com.ralnoro.graphics.components.TableDataModel;

import javax.swing.table.TableModel;

public class PieChartTableDataModel extends TableDataModel
{
    public PieChartTableDataModel(TableModel table)
    {
        super(table);
    }
}
