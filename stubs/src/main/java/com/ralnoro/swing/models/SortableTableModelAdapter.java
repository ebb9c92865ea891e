/*
 * Stand-in for the outside platform's sortable table model: wraps the given TableModel for the table views that
 * the actions keep in the session; rows, columns, names and values are those of the wrapped model.
 */
package com.ralnoro.swing.models;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class SortableTableModelAdapter extends AbstractTableModel
{
    private final TableModel model;

    public SortableTableModelAdapter(TableModel model)
    {
        this.model = model;
    }

    public int getRowCount()
    {
        return model.getRowCount();
    }

    public int getColumnCount()
    {
        return model.getColumnCount();
    }

    public String getColumnName(int column)
    {
        return model.getColumnName(column);
    }

    public Object getValueAt(int row, int column)
    {
        return model.getValueAt(row, column);
    }
}
