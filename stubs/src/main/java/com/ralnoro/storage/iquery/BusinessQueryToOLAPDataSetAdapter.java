/*
 * Stand-in for the outside platform: the OLAP result of a data selection. The OLAP server is not rebuilt and holds
 * no cube data here: axis 0 (columns) holds one tuple per column-role item (its label), axis 1 (rows) holds no tuples
 * and has the row-role items' labels as headers; so there are no cells.
 */
package com.ralnoro.storage.iquery;

import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BusinessQueryToOLAPDataSetAdapter implements OLAPDataSetInterface
{
    private QueryConnector connection;
    private DataSelection model;
    private ResultSetMetadataInterface metadata;

    public void setConnection(QueryConnector connection)
    {
        this.connection = connection;
    }

    public void setModel(DataSelection model)
    {
        this.model = model;
    }

    public void executeQuery() throws OLAPException
    {
        if (connection == null || model == null) {
            throw new OLAPException("no connection or no data selection to query");
        }
        List<TupleInterface> columnTuples = new ArrayList<TupleInterface>();
        List<String> rowHeaders = new ArrayList<String>();
        for (Object o : model.getResultItems()) {
            DataItemReference reference = (DataItemReference) o;
            Role role = model.getResultItemRole(reference);
            if (role == Role.COLUMN) {
                columnTuples.add(new Tuple(reference.getLabel()));
            } else if (role == Role.ROW) {
                rowHeaders.add(reference.getLabel());
            }
        }
        final AxisInterface[] axes = new AxisInterface[] {
                new Axis(new String[0], columnTuples),
                new Axis(rowHeaders.toArray(new String[rowHeaders.size()]), new ArrayList<TupleInterface>()) };
        metadata = new ResultSetMetadataInterface() {
            public AxisInterface[] getAxes(int start, int count)
            {
                return slice(axes, start, count, new AxisInterface[0]);
            }

            public AxisInterface getAxis(int index)
            {
                return index >= 0 && index < axes.length ? axes[index] : null;
            }
        };
    }

    public long getCellCount() throws OLAPException
    {
        return getCells(0, -1).length;
    }

    public Object[] getCells(int start, int count) throws OLAPException
    {
        long cells = 1;
        for (AxisInterface axis : getResultSetMetadata().getAxes(0, -1)) {
            cells *= axis.getTupleCount();
        }
        if (cells != 0) {
            throw new OLAPException("no cell data held for this query");
        }
        return new Object[0];
    }

    public String[] getFormattedCells(int start, int count) throws OLAPException
    {
        return new String[getCells(start, count).length];
    }

    public ResultSetMetadataInterface getResultSetMetadata() throws OLAPException
    {
        if (metadata == null) {
            throw new OLAPException("query not executed");
        }
        return metadata;
    }

    public void close()
    {
        metadata = null;
    }

    private static <T> T[] slice(T[] all, int start, int count, T[] empty)
    {
        int end = count < 0 ? all.length : Math.min(all.length, start + count);
        return start >= end ? empty : Arrays.copyOfRange(all, start, end);
    }

    private static final class Axis implements AxisInterface
    {
        private final String[] headers;
        private final TupleInterface[] tuples;

        Axis(String[] headers, List<TupleInterface> tuples)
        {
            this.headers = headers;
            this.tuples = tuples.toArray(new TupleInterface[tuples.size()]);
        }

        public String[] getAxisHeaders()
        {
            return headers;
        }

        public TupleInterface[] getTuples(int start, int count)
        {
            return slice(tuples, start, count, new TupleInterface[0]);
        }

        public TupleInterface getTuple(int index)
        {
            return tuples[index];
        }

        public int getTupleCount()
        {
            return tuples.length;
        }
    }

    private static final class Tuple implements TupleInterface, TupleElementInterface
    {
        private final String label;

        Tuple(String label)
        {
            this.label = label;
        }

        public int getTupleDepth()
        {
            return 1;
        }

        public TupleElementInterface getElement(int index) throws OLAPException
        {
            if (index != 0) {
                throw new OLAPException("no tuple element " + index);
            }
            return this;
        }

        public String getLabel()
        {
            return label;
        }

        public String getFormat()
        {
            return "";
        }
    }
}
