package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.model.DataPoint;
import com.ralnoro.bi.dashboard.model.ModelQuery;
import com.ralnoro.bi.dashboard.model.ModelSourceData;
import com.ralnoro.bi.dashboard.model.MutableDataPoint;
import com.ralnoro.bi.dashboard.model.PropertyMapping;
import com.ralnoro.rio.MVAResultSetMetaData;
import com.ralnoro.rio.RIOException;
import com.ralnoro.services.publish.ServiceResultSetMetaDataInterface;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Converts a ResultSet object to the ModelSourceData object. The
 * ModelSourceData object can contain more than one row in tabular format,
 * phrased as data points with typed properties. The column names indicate the
 * property identifiers, and the name mapping identifies the column holding the
 * property name. If the name mapping column is not present, the NAME column
 * is used for the name of the property.
 */
public class ResultSetConverter
{
    private static final String GROUP_PREFIX = "_GROUP";
    private static final String NAME = "NAME";

    private static Logger logger = Logger.getLogger(ResultSetConverter.class);

    private AbstractProvider provider;

    /**
     * Create a ResultSetConverter.
     */
    public ResultSetConverter(AbstractProvider provider)
    {
        this.provider = provider;
    }

    /**
     * Convert a result set object to the field names, format names and data
     * points of the given source data.
     * 
     * @param query
     *            The query
     * @param rs
     *            The result set to convert.
     * @param sourceData
     *            The sourceData object to save the results to.
     * @param metaData
     *            The MetaData companion to the result set.
     * 
     */
    protected void convertToSourceData(ModelQuery query,
            ResultSet rs, ModelSourceData sourceData,
            ResultSetMetaData metaData) throws SQLException,
            ProviderDataException
    {
        // A null result set leaves sourceData untouched, so field names, formats and data points
        // keep whatever values they had before.
        if (rs == null)
        {
            return;
        }

        // Field names keep the result set's column order, one per column, and are set before any
        // row is read.
        int numColumns = metaData.getColumnCount();
        ArrayList<String> fieldNames = new ArrayList<String>();

        for (int i = 1; i <= numColumns; i++)
        {
            fieldNames.add(metaData.getColumnName(i));
        }
        sourceData.setFieldNames(fieldNames);

        ArrayList<DataPoint> dataPoints = new ArrayList<DataPoint>();

        // MVAResultSet stuff for getting format info.
        MVAResultSetMetaData mvaMetaData = null;
        // A metadata object that is both an MVA and a stored process flavor gets the stored
        // process format, because that branch runs second and overwrites columnFormat.
        if (metaData instanceof MVAResultSetMetaData)
        {
            mvaMetaData = (MVAResultSetMetaData) metaData;
        }

        // Stored Process flavor stuff for getting format info.
        ServiceResultSetMetaDataInterface stpMetaData = null;
        if (metaData instanceof ServiceResultSetMetaDataInterface)
        {
            stpMetaData = (ServiceResultSetMetaDataInterface) metaData;
        }

        // Ordinary metadata stuff.
        int count = metaData.getColumnCount();
        ArrayList<String> columnFormats = new ArrayList<String>();

        // If we're performing environment mapping then we have to 
        // try to keep the column formats in the same order as the 
        // specified property mapping.
        List<PropertyMapping> mappings = query.getPropertyMappings();
        // An empty mapping list counts the same as none, so formats follow column order.
        boolean hasMappings = (mappings != null && mappings.size() > 0);
        String[] formatNames = null;
        
        for (int i = 1; i <= count; i++)
        {
            // Trivial format name/width/decimal stuff for the MVA
            String columnFormat = null;
            if (mvaMetaData != null)
            {
                try
                {
                    String formatName = mvaMetaData.getColumnFormatName(i);
                    int width = mvaMetaData.getColumnFormatWidth(i);
                    int decimal = mvaMetaData.getColumnFormatDecimal(i);
                    // An MVA format name with a width becomes name plus width and decimals, e.g.
                    // "DOLLAR" with width 12 and 2 decimals gives "DOLLAR12.2". An empty or null
                    // name falls back to "0.0".
                    if ((formatName != null) && (!formatName.equals("")))
                    {
                        columnFormat = formatName;
                        if (width > 0)
                        {
                            columnFormat += width + "." + decimal;
                        }
                    } else
                    {
                        columnFormat = "0.0";
                    }
                } catch (RIOException e)
                {
                    // NOP
                }
            }

            // Analogous format information stuff for the stored process.
            if (stpMetaData != null)
            {
                try
                {
                    String formatName = stpMetaData.getFormatName(i);
                    int width = stpMetaData.getFormatFieldLength(i);
                    int decimal = stpMetaData.getPrecision(i);
                    // Unlike the MVA branch, a null stored process format name becomes "" with no
                    // "0.0" fallback, so width 8 and precision 0 give "8.0".
                    columnFormat = (formatName == null) ? "" : formatName;
                    if (width > 0)
                    {
                        columnFormat += width + "." + decimal;
                    }
                } catch (Exception e)
                {
                    // NOP
                }
            }
            
            // Add the column format in the correct order or tack it on the end.
            if (hasMappings)
            {
                // The array is sized to the mappings, not the columns. Slots of mappings with no
                // matching column stay null, and columns that match no mapping are dropped.
                if (formatNames == null)
                {
                    formatNames = new String[mappings.size()];
                }
                // When two mappings share a property id, only the first one gets the format,
                // because getMappingIndex stops at the first match.
                int mappingIndex = getMappingIndex(metaData.getColumnName(i), mappings);
                if (mappingIndex >= 0)
                {
                    formatNames[mappingIndex] = columnFormat;
                }
            } else 
            {
                columnFormats.add(columnFormat);
            }
        }

        if (hasMappings)
        {
            sourceData.setFormatNames(Arrays.asList(formatNames));
        } else
        {
            sourceData.setFormatNames(columnFormats);
        }

        // Limit the number of rows returned
        int maxRowCount = provider.getMaxRowCount();

        int index = 0;
        try
        {
            int rowCount = 0;
            // If it's not a Stored Processes metaData, query the row count
            if (!(metaData instanceof ServiceResultSetMetaDataInterface))
            {
                // Jumping to the last row needs a scrollable result set. A forward-only set throws
                // here, and the catch below only logs it, so the row limit is not checked up
                // front.
                rs.last();
                rowCount = rs.getRow();
            }

            // Stored process results skip the count and keep rowCount at 0, so they never fail
            // this check.
            if (rowCount > maxRowCount)
            {
                String message = RB.formatString(
                        "model.editor.error.maxRowCountExceeded.txt",
                        Integer.valueOf(rowCount), Integer.valueOf(maxRowCount));
                // This exception is not a SQLException, so it passes the catch and ends the
                // conversion before any data point is built.
                throw new ProviderDataException(message, true);
            }
            // Rewinds after the count so the loop below starts at the first row.
            rs.beforeFirst();
        } catch (SQLException e)
        {
            logger
                    .info("Could not determine the number of rows prior to creating the data points. ResultSet is: "
                            + rs.getClass().getName());
        }

        while (rs.next())
        {
            // create and add a "source" data point
            DataPoint dp = null;
            // Rows past the limit are still added, but as empty points rather than read from the
            // columns. With a limit of 10, rows at index 0 through 11 (twelve rows) are read
            // fully.
            if (index > maxRowCount + 1)
            {
                // if the row count is exceeded then we will create a 
                // dummy null data point.
                dp = provider.getModelManager().createMutableDataPoint();
            } else
            {
                dp = makeSourceDataPoint(query, rs, metaData, false);
            }

            dataPoints.add(dp);
            index++;
        }

        sourceData.setDataPoints(dataPoints);
    }

    // Creates a DataPoint from the result set
    private DataPoint makeSourceDataPoint(ModelQuery query,
            ResultSet rs, ResultSetMetaData metaData, boolean makeNullPoint)
            throws SQLException
    {
        MutableDataPoint dp = provider.getModelManager()
                .createMutableDataPoint();
        int count = metaData.getColumnCount();

        for (int i = 1; i <= count; i++)
        {
            String implicitType = null;
            String columnName = metaData.getColumnName(i);
            String columnValue = null;

            // With no property mappings every column is read; otherwise only columns that have a
            // name mapping on the query are read.
            boolean isVisible = 
                query.getNameMappingForProperty(columnName) != null 
                || query.getPropertyMappings().size() == 0;            
            if (isVisible)
            {
                // Retrieve the column value if necessary and trim it as needed.
                if (!makeNullPoint)
                {
                    // The value is read by column name, so when names repeat the driver chooses
                    // which column is returned.
                    columnValue = rs.getString(columnName);
                }
                columnValue = (columnValue != null) ? columnValue.trim() : null;
                
                // A 0 length value is the same to us as a null value.
                if (columnValue != null && columnValue.length() == 0)
                {
                    columnValue = null;
                }

                // Calculate the type we should use.
                int columnType = metaData.getColumnType(i);

                // ID, VALUE_HYPERLINK_TARGET and _GROUP fill dedicated fields of the point and
                // never become properties. Case must match exactly here.
                if ("ID".equals(columnName))
                {
                    // Use the dynamic mapping for the "ID"
                    dp.setId(columnValue);
                } else if ("VALUE_HYPERLINK_TARGET".equals(columnName))
                {
                    // Use the dynamic mapping for the hyperlink target
                    dp.setHyperlinkTarget(columnValue);                    
                } else if (GROUP_PREFIX.equals(columnName))
                {
                    // Use the the dynamic mapping for the group string "_GROUP"
                    dp.setGroup(columnValue);
                } else
                {
                    // Determine the type of value.

                    implicitType = deriveType(columnType);
                    setProperty(query, dp, rs, columnName, implicitType, metaData);
                }
            }
        }
        
        return dp;
    }

    /**
     * Maps a java.sql.Types code to "DATE", "NUMERIC" or "STRING". TIMESTAMP, TIME and any other
     * code give null, and the value is then read as a string.
     */
    private String deriveType(int type)
    {
        // Determine the type of value.

        if (type == Types.DATE)
        {
            return "DATE";
        } else if (type == Types.BIGINT || type == Types.BIT
                || type == Types.DOUBLE || type == Types.DECIMAL
                || type == Types.DOUBLE || type == Types.FLOAT || type == Types.INTEGER
                || type == Types.NUMERIC || type == Types.REAL
                || type == Types.SMALLINT || type == Types.TINYINT)
        {
            return "NUMERIC";
        } else if (type == Types.CHAR || type == Types.LONGVARCHAR
                || type == Types.VARCHAR)
        {
            return "STRING";
        }

        return null;
    }

    private void setProperty(ModelQuery query, MutableDataPoint dp, ResultSet rs, 
            String valColumnName, String implicitType, ResultSetMetaData metaData)
            throws SQLException
    {           
        // Extract Value
        Object val = getValueObject(rs, valColumnName, implicitType);
        String propName = null;
        String valLabel = (val != null) ? val.toString() : null;
        String linkUrl = null;
        
        // Trying to get the name mapping.
        String colName = provider.getPropertyNameMapping(query, valColumnName);
        // An unknown name mapping falls back to the NAME column. If that column is missing too,
        // propName stays null.
        if (!isColumnInResultSet(metaData, colName))
        {
            colName = getUniversalDefaultNameMapping();
        }
        
        // Extract the name
        if (isColumnInResultSet(metaData, colName) && colName != null)
        {
            // Extract Name
            propName = rs.getString(colName);
        }

        // Trying to get the label.
        colName = provider.getPropertyLabelMapping(query, valColumnName);
        // The label defaults to the value's text and is replaced only when a label column exists.
        if (isColumnInResultSet(metaData, colName) && colName != null)
        {
            valLabel = rs.getString(colName);
        }

        // Trying to get a link url
        colName = provider.getPropertyLinkMapping(query, valColumnName);
        if (isColumnInResultSet(metaData, colName) && colName != null)
        {
            linkUrl = rs.getString(colName);
        }
        
        // Trying to get the meta name out.
        String metaName = provider.getPropertyMetaName(query, valColumnName);
        
        dp.setPropertyObject(valColumnName, val, propName, valLabel, metaName, 
                implicitType, linkUrl);
    }

    private Object getValueObject(ResultSet rs, String name, String implicitType)
            throws SQLException
    {
        Object ob = null;

        // First if we have an exceptional case for null handling we'll use
        // a null object. SQL drivers return 0.0 for null numeric
        // fields. We want to trap this case.
        String str = rs.getString(name);
        // A null string marks SQL NULL. Without this check a null numeric field would turn into
        // 0.0.
        if (str == null)
        {
            return null;
        }

        if ("NUMERIC".equals(implicitType))
        {
            ob = new Double(rs.getDouble(name));
        } else if ("DATE".equals(implicitType))
        {
            ob = rs.getDate(name);
        } else
        {
            ob = rs.getString(name);
        }
        return ob;
    }

    // A short bit to test if a specific column is contained in a result set.
    // There may be a better way to do this, but the ResultSetMetaData object
    // has made it a bit difficult.
    private boolean isColumnInResultSet(ResultSetMetaData rMD, String colName)
            throws SQLException
    {
        for (int i = 1; i <= rMD.getColumnCount(); i++)
        {
            String someColName = rMD.getColumnName(i);
            if (someColName.equalsIgnoreCase(colName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Define this method in providers to provide a default property name. This
     * is for dynamic mapping to a property name.
     */
    public String getUniversalDefaultNameMapping()
    {
        return NAME;
    }
    
    /**
     * Obtain the index that a particular columnName occurs in the 
     * propertyMappings at.  
     */
    private int getMappingIndex(String columnName, List<PropertyMapping> propertyMappings)
    {
        int index = 0, mappingIndex = -1;
        for (PropertyMapping propertyMapping : propertyMappings)
        {
            String propertyId = propertyMapping.getPropertyId();
            
            // Property ids must match the column name exactly, case included, unlike
            // isColumnInResultSet.
            if ((propertyId != null) && propertyMapping.getPropertyId().equals(columnName))
            {
                mappingIndex = index;
                break;
            }
            index++;
        }
        return mappingIndex;
    }
}
