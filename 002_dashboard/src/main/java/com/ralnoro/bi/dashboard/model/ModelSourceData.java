/*
 * Holds the raw result of a model's queries: the data points plus the field names, format names,
 * parameters and auxiliary parameters that travel with them. activate must run with a ModelQuery
 * before the points are read, because it drops empty points from the list in place and lets each
 * remaining point fill its properties. getTableModel then turns the points into a Swing table
 * whose columns follow the query's property mappings, with one row per point.
 */
package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.param.ParamNameValue;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class ModelSourceData implements Serializable
{
  private static final long serialVersionUID = 1L;
  /**
   * Every element must be a MutableDataPoint when activate runs, since it casts each one, and the
   * list must allow removal.
   */
  private List<DataPoint> dataPoints = null;

    private List<String> fieldNames = null;

    private List<String> formatNames = null;
    
    private List<ParamNameValue> paramsUsedInQueries = null;
    
    private List<AuxiliaryQueryParameter> auxParamList = null;
    
    public ModelSourceData()
    {
    }

    /**
     * Keeps the caller's list itself, so activate later removes entries from that same list.
     */
    public void setDataPoints(List<DataPoint> dataPoints)
    {
        this.dataPoints = dataPoints;
    }

    /**
     * @return List
     */
    public List<DataPoint> getDataPoints()
    {
        return this.dataPoints;
    }

    public List<String> getFieldNames()
    {
        return this.fieldNames;
    }

    public void setFieldNames(List<String> fieldNames)
    {
        this.fieldNames = fieldNames;
    }
    
    public List<ParamNameValue> getParamsUsedInQueries()
    {
        return this.paramsUsedInQueries;
    }

    public void setParamsUsed(List<ParamNameValue> paramsUsedInQueries)
    {
        this.paramsUsedInQueries = paramsUsedInQueries;
    }
    
    public void setAuxiliaryParameters(List<AuxiliaryQueryParameter> params)
    {
        this.auxParamList = params;
    }
    
    public List<AuxiliaryQueryParameter> getAuxiliaryParameters()
    {
        return this.auxParamList;
    }
    
    /**
     * activate will fill the properties in the data points
     * 
     * @param query ModelQuery
     * @throws ActivateDataException
     */
    public void activate(ModelQuery query) throws ActivateDataException
    {
        if (this.dataPoints == null)
            return;
        
        // The index only advances when a point is kept, because a removal shifts later points
        // down; with [empty A, B], A is removed at index 0, B moves to index 0 and is activated,
        // then the loop ends at index 1.
        for (int i=0; i<this.dataPoints.size(); ) 
        {
            MutableDataPoint mdp = (MutableDataPoint) this.dataPoints.get(i);
            if(mdp.isEmpty())
            {
                this.dataPoints.remove(i);
                Logger.getLogger(ModelSourceData.class).debug("empty data point removed");
            }
            else
            {
                mdp.activate(query);
                i++;
            }
        }
    }
    
    /**
     * This method copies the source data into a swing DefaultTableModel. 
     * 
     * @param query - ModelQuery object, used to to determine order of columns.
     * 
     * @return the table model holding one row per data point
     */
    public TableModel getTableModel(ModelQuery query)
    {
        DefaultTableModel tableModel = new DefaultTableModel();
        /*
         * To preserve column order, use property mapping list to define order of columns.
         */
       List<PropertyMapping> propList = query.getPropertyMappings();
       // The query must not be null; when it has no mappings the table gets no columns and each
       // data point becomes an empty row.
       if (propList != null)
       {
           Iterator<PropertyMapping> propIter = propList.iterator();
           while (propIter.hasNext())
           {
               PropertyMapping column = propIter.next();
               // Each column is named by the mapping's property id, which the row loop below uses
               // as the key into each data point.
               tableModel.addColumn(column.getPropertyId());
           }
       }
       
       /*
        *  Now get all the rows.
        */
       List<DataPoint> dataPoints = getDataPoints();
       if (dataPoints != null)
       {
           Iterator<DataPoint> dpIitor = dataPoints.iterator();
           while (dpIitor.hasNext())
           {
               DataPoint dp = dpIitor.next();
               Vector<Object> row = new Vector<Object>();
               for (int c = 0; c < tableModel.getColumnCount(); c++)
               {
                   String propId = tableModel.getColumnName(c);
                   // A property the point lacks becomes an empty string cell, so every row has as
                   // many cells as there are columns.
                   TypedValue valueObj = dp.getProperty(propId);
                   row.add((valueObj != null) ? valueObj.getValueObject() : "");
               }
               tableModel.addRow(row);
           }
       }
       
        return tableModel;
    }

    /**
     * @return the formatNames
     */
    public List<String> getFormatNames()
    {
        return this.formatNames;
    }

    /**
     * @param formatNames the formatNames to set
     */
    public void setFormatNames(List<String> formatNames)
    {
        this.formatNames = formatNames;
    }
}
