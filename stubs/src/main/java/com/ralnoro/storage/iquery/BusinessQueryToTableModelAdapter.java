/*
 * Stand-in for the outside platform: the relational result of a data selection as a table. The query server is not
 * rebuilt and holds no data here: the columns are the selection's result items (labels; expression type 2 is
 * numeric), and there are no rows.
 */
package com.ralnoro.storage.iquery;

import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.dataretrieval.RetrievalPolicy;
import com.ralnoro.iquery.execution2.ExecutionException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class BusinessQueryToTableModelAdapter extends AbstractTableModel
{
    private static final int NUMERIC = 2;

    private final List<DataItem> columns = new ArrayList<DataItem>();
    private final List<Object[]> rows = new ArrayList<Object[]>();
    private boolean formattedDataUsed;

    public BusinessQueryToTableModelAdapter(DataSelection selection, QueryConnector connector, RetrievalPolicy policy,
            boolean execute)
    {
        for (Object reference : selection.getResultItems()) {
            columns.add(((DataItemReference) reference).getBaseDataItem());
        }
    }

    public void setFormattedDataUsed(boolean formattedDataUsed)
    {
        this.formattedDataUsed = formattedDataUsed;
    }

    public boolean isFormattedDataUsed()
    {
        return formattedDataUsed;
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    @Override
    public String getColumnName(int column)
    {
        return columns.get(column).getLabel();
    }

    public Class getUnformattedColumnClass(int column)
    {
        return columns.get(column).getExpressionType() == NUMERIC ? Double.class : String.class;
    }

    public Object getValueAt(int row, int column)
    {
        return formattedDataUsed ? getFormattedValueAt(row, column) : getUnformattedValueAt(row, column);
    }

    public Object getUnformattedValueAt(int row, int column)
    {
        return rows.get(row)[column];
    }

    public Object getFormattedValueAt(int row, int column)
    {
        Object value = rows.get(row)[column];
        return value == null ? null : value.toString();
    }

    public void close() throws ExecutionException
    {
        rows.clear();
    }
}
