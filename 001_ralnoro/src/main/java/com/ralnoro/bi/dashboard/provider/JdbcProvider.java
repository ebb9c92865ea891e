/*
 * Reads JDBC settings from a data source definition, registers them with the shared dashboard
 * services for pooled connections, and turns SQL query results into model source data. init must
 * run first: it sets the driver class, URL, pool limits and provider id that getSourceData later
 * uses to borrow and return a connection. getSourceData cleans the query text, runs it, and hands
 * the result set to processResultSet, which builds one data point per row through
 * makeSourceDataPoint. Ordinary columns go through deriveType, getValueObject and setProperty,
 * which reads companion name, label and link columns named by the query's mappings. A failing
 * query yields empty source data with a message on the query, while a connection failure throws
 * ProviderDataException.
 */
package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.model.DataPoint;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.model.ModelQuery;
import com.ralnoro.bi.dashboard.model.ModelSourceData;
import com.ralnoro.bi.dashboard.model.MutableDataPoint;
import com.ralnoro.bi.dashboard.param.ParamResolver;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * An implementation of the model provider interface for a JDBC/ODBC like data source.
 */
public class JdbcProvider extends AbstractProvider {


    private final static String CONFIG_JDBC_URL = "url";
    private final static String CONFIG_USERNAME = "username";
    private final static String CONFIG_PASSWORD = "password";
    private final static String CONFIG_LIBREFS = "librefs";
    private final static String CONFIG_JDBC_DRIVER = "driver";


    private String dbUrl = null; // jdbc url
    private String driverClassname = null;
    
    /**
     * Filled in init from the librefs setting and passed to registerConnectionProps; for one named
     * driver it holds the whole librefs string under "librefs", for all others one entry per
     * name=value pair.
     */
    Properties driverProps = new Properties();
 

    /**
     * Key under which the connection settings are registered and later used to get and return
     * pooled connections; init rejects a null id.
     */
    String providerId = null;
   
    /**
     * When true, getSourceData swaps the caller's context for the admin dashboard context, and
     * that same context is then used to return the connection and to pick the error message
     * locale.
     */
    protected boolean alwaysConnectAsAdminUser = false;
 
    /**
     * Pool defaults, kept unless the data source definition supplies a non-null value; all three
     * go to registerConnectionProps.
     */
    private long maxWaitForPooledConnection = 5000; // milliseconds
    private int maxPoolSize = 20;
    private long lingerTime = 300000; // 5 minutes
 
    private JDBCDataSourceDef myDataSourceDef = null;


    
    /**
     * Prefixes for the default companion column names, e.g. makeDefaultNameMapping("SALES") gives
     * "_NAME_FOR_SALES"; NAME is the universal fallback name column.
     */
    private static final String NAME_PREFIX = "_NAME_FOR_";
    private static final String LABEL_PREFIX = "_LABEL_FOR_";
    private static final String GROUP_PREFIX = "_GROUP";
    private static final String LINK_PREFIX = "_LINK_FOR_";
    private static final String NAME = "NAME";

    /** 
     * {@inheritDoc}
     */
    public void init(IndicatorModelManager modelManager, DataSourceDef dataSourceDef) 
        throws ProviderInitException {
        // The cast below reads the definition back through getDataSourceDef, after the type check
        // on the argument itself.
        super.init(modelManager, dataSourceDef);
        

        // A null definition also fails here, since instanceof is false for null.
        if (!(dataSourceDef instanceof JDBCDataSourceDef)) {
        	throw new ProviderInitException("dataSourceDef: " + dataSourceDef + " not instanceof JDBCDataSourceDef");
        }
        
        myDataSourceDef = (JDBCDataSourceDef) getDataSourceDef();
        
        if (myDataSourceDef!= null) {
        	// if def bean provides this as to override default
        	 Boolean b = myDataSourceDef.getAlwaysConnectAsAdminUser();
        	 // Each override applies only when the getter returns non-null, e.g. a null max pool
        	 // size leaves maxPoolSize at 20.
        	 alwaysConnectAsAdminUser = b != null ? b.booleanValue() : alwaysConnectAsAdminUser;
        	 
        	 Integer i = myDataSourceDef.getMaxPoolSize();
        	 maxPoolSize = i != null ? i.intValue() : maxPoolSize;
        	 
        	 Long l = myDataSourceDef.getMaxWaitForPooledConnection();
        	 maxWaitForPooledConnection = l != null ? l.longValue() : maxWaitForPooledConnection;
 
        	 l = myDataSourceDef.getLingerTime();
        	 lingerTime = l != null ? l.longValue() : lingerTime;
 
        }

        // Driver and URL are both required; a missing one aborts init before anything is
        // registered.
        driverClassname = myDataSourceDef.getDriver();
        if (driverClassname == null) {
        	throw new ProviderInitException("DataSourceDef: " + myDataSourceDef + " has no value for Driver");
        }
        Logger.log(this,Logger.LOG_LEVEL_DEBUG,"Using driver:" + driverClassname + ":");
        
        dbUrl = myDataSourceDef.getDbUrl();
        if (dbUrl == null) {
          	throw new ProviderInitException("DataSourceDef: " + myDataSourceDef + " has no value for DBUrl");
        }
        Logger.log(this,Logger.LOG_LEVEL_DEBUG,"Using jdbc url:" + dbUrl + ":");
        
        String libRefs = myDataSourceDef.getLibRefs();
 
        // For the named driver the librefs string is passed unchanged; otherwise it is split on
        // "&", e.g. "a=1&b=&c" gives a="1", b="" and skips c because it has no equals sign.
        if ((driverClassname == null) || "com.ralnoro.rio.MVADriver".equals(driverClassname)) {
        	// saving whole string thats being converted to pairs on other side
        	driverProps.put("librefs",libRefs);
        } else {
        	StringTokenizer st = new StringTokenizer(libRefs != null ? libRefs : "", "&");
        	while ((st != null) && (st.hasMoreTokens())) {
        		String prop = st.nextToken();
        		if (prop != null) {
        			int eqSignIdx = prop.indexOf("=");
        			if (eqSignIdx != -1) {
        				String propName = prop.substring(0,eqSignIdx);
        				String propValue = "";
        				if (prop.length() >  eqSignIdx)  {
        					propValue = prop.substring(eqSignIdx + 1);
        				}
        				driverProps.put(propName, propValue);
        			}
        		}
        	}
        }
        // Only the named-driver branch stores a "librefs" key, so for other drivers this logs null
        // unless a pair was itself named librefs.
        Logger.log(this,Logger.LOG_LEVEL_DEBUG,"Using librefs:" + driverProps.get("librefs"));


        DashboardServices dboardServices = DashboardServices.getInstance();

        providerId = myDataSourceDef.getId();
        if (providerId == null) {
          	throw new ProviderInitException("Id for DataSourceDef: " + myDataSourceDef + " is null");
        }

        // Registration happens before the driver class is loaded, so getSourceData can later ask
        // for connections by providerId alone.
        dboardServices.registerConnectionProps(providerId, driverClassname, dbUrl, driverProps,maxPoolSize, maxWaitForPooledConnection,lingerTime);

    

        try {
            // The name is trimmed before loading; a class that cannot be loaded turns into
            // ProviderInitException, and the loop only logs each driver property.
            Class.forName(driverClassname.trim());
            Set set = driverProps.keySet();
            Iterator itor = set.iterator();
            while (itor.hasNext()){
            	String key = (String)itor.next();
            	Logger.log(this,Logger.LOG_LEVEL_DEBUG,"driverProp key: " + key + ", value: " + driverProps.get(key)); 
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ProviderInitException("ProviderInitException: " + e.getMessage());
        } 
    }

	@Override
	public String getMapping() {
		return "JDBCDataSourceDefMapping.xml";
	}

	@Override
	public Class getDataSourceDefClass() {
		// A load failure is logged and null is returned instead of an exception.
		try {
			return Class.forName("com.ralnoro.bi.dashboard.provider.JDBCDataSourceDef");
		} catch (Exception e) {
			Logger.log(this, e);
			return null;
		}
	}

    public String getProviderName(Locale locale) {
		// Null until init has stored the definition.
		return  myDataSourceDef != null ? myDataSourceDef.getName(locale) : null;
	}

    public String getProviderDescription(Locale locale) {
		return  myDataSourceDef != null ? myDataSourceDef.getDescription(locale) : null;
	}

	public ModelSourceData getSourceData(ModelQuery query, ParamResolver paramResolver,  DashboardContext ctx) throws ProviderDataException {

		// clear old error messages from the model query
		query.clearMessages();
		
        // A null or blank query returns null without getting a connection.
        String queryStr = getQueryString(ctx, query);

        if (queryStr == null || queryStr.trim().length() == 0) {
        	return null;
        }
        
        DashboardServices dboardServices = DashboardServices.getInstance();

        Connection conn = null;
        ModelSourceData sourceData = null;

     
        Statement stmt = null;
 		ResultSet result = null;
          
        try {
        	// Reassigning ctx here affects both the connection request and the return in the
        	// finally block.
        	if (alwaysConnectAsAdminUser) {
        		ctx = dboardServices.getAdminDashboardContext();
        	} 
        	Logger.debug(this,"JDBCProvider: getting connection");

        	conn = dboardServices.getSqlConnection(providerId,ctx);
        	Logger.debug(this,"JDBCProvider: conn " + conn + " isClosed: " + conn.isClosed());
       		
      	
        	Logger.log(this,Logger.LOG_LEVEL_DEBUG,"Connection: " + conn);
        	// A null connection raises ProviderDataException, which the outer catch wraps in a new
        	// one carrying the connection and SQL text.
        	if (conn == null) {
        		throw new ProviderDataException("JDBC connection is null. Can't execute query: " + queryStr);
        	}
     
        	Logger.debug(this,"JDBCProvider: found query: " + conn);

        	stmt = conn.createStatement();
  
        	// fix up query string before running
        	queryStr = fixSqlStatement(queryStr);

        	Logger.debug(this,"JDBCProvider: executing query: " + conn);

        	// Errors running the query or reading its rows stay inside: the escaped SQL and error
        	// text go onto the query as a message and empty field and data lists are returned, so
        	// callers still get usable data.
        	try {
        		result = stmt.executeQuery(queryStr);
        		sourceData = processResultSet(query, result, result.getMetaData());
        		Logger.debug(this,"JDBCProvider: Done running query: " + conn);
        	} catch (Exception e) {
        		Logger.log(this,e);
		            
        		// return a model source data with error messages and empty data points and fields so we don't crash
        		String msg = RB.formatString("model.editor.err.query.txt", ctx.getLocale(), StringEscapeUtils.escapeHtml(queryStr)) + "<br><i>" + StringEscapeUtils.escapeHtml(e.getMessage()) + "</i>";
        		query.addMessage(msg);
        		sourceData = new ModelSourceData();
        		sourceData.setFieldNames(new ArrayList());
        		sourceData.setDataPoints(new ArrayList());
        	}

        	Logger.debug(this,"JDBCProvider: ready to return: " + conn);

        } catch (Exception e){
        	Logger.debug(this,"ERROR on connection: " + conn);
        	Logger.log(this,e);
        	query.addMessage(StringEscapeUtils.escapeHtml(e.getMessage()));
            throw new ProviderDataException("Connection: " + conn + ". Couldn't get model data: " + e.getMessage() + " SQL: " + queryStr);
        } finally {
        	// Closes the result set, then the statement, then returns the connection under the
        	// same providerId and context; any Throwable here is printed and swallowed so it
        	// cannot replace the method's result or exception.
        	try {
        		if (result != null) {
        			result.close();
        		}
        		if (stmt != null) {
        			stmt.close();
        		}

        		Logger.debug(this,"JDBCProvider: returning conn: " + conn);
        		dboardServices.returnSqlConnectionToPool(providerId, ctx, conn);
        		Logger.debug(this,"JDBCProvider: conn returned: " + conn);
        	} catch (Throwable t) {
        		t.printStackTrace();
        	}
        }
        return sourceData;
	}

	
	
	/**
	 * Removes newlines and unescapes any xml escaping done on the front end.
	 */
	private String fixSqlStatement(String queryStr) {
		// Windows line endings are replaced first so each becomes one space, e.g. "SELECT
		// a\r\nFROM t" becomes "SELECT a FROM t"; a lone \r is left as is.
		queryStr = queryStr != null ? queryStr.replaceAll("\\r\\n"," ") : queryStr; // remove newlines
		queryStr = queryStr != null ? queryStr.replaceAll("\\n"," ") : queryStr; // remove just \n too
		
	 	// unescape xml in statement based on what we did on the way in to preserve front end query display
		queryStr = StringEscapeUtils.unescapeXml( queryStr );
		
		return queryStr;
	}
	
	/**
	 * Field names come from metadata in column order using 1-based indexes, and each row becomes
	 * one data point built with makeNullPoint false.
	 */
	protected ModelSourceData processResultSet(ModelQuery query, ResultSet result, ResultSetMetaData metaData) throws SQLException {
		if (result == null) return null;
		
		ModelSourceData sourceData = new ModelSourceData();

		int numColumns = metaData.getColumnCount();
		
		ArrayList fieldNames = new ArrayList();

		// get all of the columns for the dataset
		for (int i = 1; i <= numColumns; i++) {
			fieldNames.add(metaData.getColumnName(i));
		}

		sourceData.setFieldNames(fieldNames);

		ArrayList dataPoints = new ArrayList();

		while (result.next()) {
			DataPoint dp = makeSourceDataPoint(query, result, metaData, false);
			
			dataPoints.add(dp);
		}

		Logger.log(this,Logger.LOG_LEVEL_DEBUG,"Setting " + dataPoints.size() + " SourceDataValues");
		sourceData.setDataPoints(dataPoints);
		
		return sourceData;
	}
	
	
	/**
	 * With makeNullPoint true no values are read, so every column value stays null while the point
	 * still gets its structure.
	 */
	private DataPoint makeSourceDataPoint(ModelQuery query, ResultSet result, ResultSetMetaData metaData, boolean makeNullPoint) throws SQLException{
		
		MutableDataPoint dp = getModelManager().createMutableDataPoint();
		  	
		int count = metaData.getColumnCount();
		
		String primaryImplicitType = null;
		String primaryExplicitType = null;
		
		for (int i =1; i <= count; i++) {
			// explicit type refers to things lie hyperlink target
			String implicitType = null; // the type needs to show to the outside world and depends on the source data
			String explicitType = null;

			String id = null;

			Logger.log(this,Logger.LOG_LEVEL_DEBUG,"Getting column name for col num:" + i);
			String columnName = metaData.getColumnName(i);
		 
			String columnValue = null;
			
			// the column is visible if it has a name mapping or if no mappings are defined at all
			boolean isVisible = ((query.getNameMappingForProperty(columnName) != null) || (query.getPropertyMappings().size() == 0) );
					
			// Once the query has any property mappings, only columns with a name mapping are read,
			// e.g. with a mapping for SALES alone even an ID column is skipped.
			if (isVisible) {
			
				if (!makeNullPoint) {
					columnValue = result.getString(columnName);
				}
				// Values are trimmed and blank text becomes null, so "  " and "" both count as no
				// value.
				columnValue = columnValue != null ? columnValue.trim() : null;
				if (columnValue != null && columnValue.length() == 0) {
					columnValue = null;
				}
				
				int columnType = metaData.getColumnType(i);
				
				Logger.log(this,Logger.LOG_LEVEL_DEBUG,"columnName:" + columnName);
				Logger.log(this,Logger.LOG_LEVEL_DEBUG,"columnValue:" + columnValue);
				Logger.log(this,Logger.LOG_LEVEL_DEBUG,"columnType:" + columnType);
				
				// The special column names match case-sensitively and set dedicated fields on the
				// point instead of properties.
				if ("ID".equals(columnName)) {
					// set the id for the datapoint
					dp.setId(columnValue);
					
				} else if ("VALUE_HYPERLINK_TARGET".equals(columnName)) {
					// set the hyperlink target for the datapoint
					dp.setHyperlinkTarget(columnValue);
					
				} else if ("_GROUP".equals(columnName)) {
					dp.setGroup(columnValue);
				} else {
					// setProperty reads the value again from the result set rather than using the
					// trimmed text; a null type from deriveType makes the value a plain string.
					implicitType = deriveType(columnType);
					setProperty(query, dp, result, columnName, implicitType);
				} 
			}
		}

		return dp;
	}
	
	 
	 /**
	  * Sets the value of the given column as a property on the data point, together with
	  * its name, label and link taken from the mapped columns of the result set.
	  */
	 private void setProperty(ModelQuery query, MutableDataPoint dp, ResultSet result, String valColumnName, String implicitType) throws SQLException {

		 // The label defaults to the value's text and is replaced only when a label column is
		 // found.
		 Object val = getValueObject(result, valColumnName, implicitType);
		 String propName = null;
		 String valLabel = val != null ? val.toString() : null;
		 String linkUrl = null;
		 String colName = null;
		 
		 // If the mapped name column is missing, the universal NAME column is tried, e.g. no
		 // _NAME_FOR_SALES column but a NAME column means NAME's value becomes the property name.
		 colName = getPropertyNameMapping(query, valColumnName); 

		 if (!isColumnInResultSet(result.getMetaData(), colName)){
			 // mapping was bad - doesnt exist in result set so don't expect it
			 colName = getUniversalDefaultNameMapping();
		 }
		 if (isColumnInResultSet(result.getMetaData(), colName) && (colName != null)){
			 propName = result.getString(colName);
		 }
		  
		 // Label and link have no fallback: a missing column leaves the label as the value's text
		 // and the link null.
		 colName = getPropertyLabelMapping(query, valColumnName);
		 if (isColumnInResultSet(result.getMetaData(), colName) && (colName != null) ){
			 valLabel = result.getString(colName);
		 }
		 
		 colName = getPropertyLinkMapping(query, valColumnName);
		 if (isColumnInResultSet(result.getMetaData(), colName) && (colName != null) ){
			 linkUrl = result.getString(colName);
		 }
		 
		 // The meta name comes from the inherited mapping lookup and is stored with the value,
		 // type and link.
		 String metaName = getPropertyMetaName(query, valColumnName);
		 dp.setPropertyObject(valColumnName, val, propName, valLabel, metaName, implicitType, linkUrl);
	 
		 
	 }
	 
	 
	 /**
	  * Checks to make sure the column name is included in a result set so it will be safe to getString 
	  * the value. 
	  */
	 private boolean isColumnInResultSet(ResultSetMetaData rMD, String colName) {
		 // Matching ignores case, a null name never matches, and metadata errors are logged and
		 // treated as the column being absent.
		 try {
			 for (int i = 1; i <= rMD.getColumnCount(); i ++) {
				 String someColName = rMD.getColumnName(i);
				 if (someColName.equalsIgnoreCase(colName)) {
					 return true;
				 }
				}
		} catch (Exception e) {
			Logger.debug(this, "Exception getting checking col name against result set meta data: " + e.getMessage());
			Logger.log(this, e);
		}
		return false;
	 }
	 
	 
	 /**
	  * Looks in the model query for a name mapping for this column name. Returns the mapped
	  * column name if it is present in the result set, otherwise null. The universal default
	  * mapping is not checked.
	  */
	 private String getColumnForName(ModelQuery query, ResultSet result, String valColumnName) throws SQLException {
		 // Returns the mapping as written in the query, not the result set's spelling, and ignores
		 // the NAME fallback.
		 ResultSetMetaData rMD = result.getMetaData();
		 String colName = query.getNameMappingForProperty(valColumnName);
		  
		 for (int i = 1; i <= rMD.getColumnCount(); i ++) {
			 String someColName = rMD.getColumnName(i);
			 
			 if (someColName.equalsIgnoreCase(colName)) {
				 return colName;
			 }
			}
		 return null;
	 }
	 
	 /**
	  * Same lookup as getColumnForName but for the label mapping, again with no fallback.
	  */
	 private String getColumnForLabel(ModelQuery query, ResultSet result, String valColumnName) throws SQLException {
		 ResultSetMetaData rMD = result.getMetaData();
		 String colName = query.getLabelMappingForProperty(valColumnName);
		  
		 for (int i = 1; i <= rMD.getColumnCount(); i ++) {
			 String someColName = rMD.getColumnName(i);
			 
			 if (someColName.equalsIgnoreCase(colName)) {
				 return colName;
			 }
			}

		 return null;
	 }
	 
	 
	 private Object getValueObject(ResultSet result, String name, String implicitType) throws SQLException {
		 // The string read only detects SQL NULL; the value is then read again in its typed form.
		 String str = result.getString(name);
		 
		 if (str == null) return null;
		 
		// cast it to the proper type of object
	    // change date and numeric types to object of that type
	    if ("NUMERIC".equals(implicitType)) { 
	            // Numbers become a Double through getDouble, e.g. a column holding 12.50 gives
	            // 12.5.
	            return new Double (result.getDouble(name));
	     }
	    if ("DATE".equals(implicitType)) { 
	            return result.getDate(name);
	     }
			
	     // return a string
	     return result.getString(name);
	}
	 
	 /**
	  * Derives the value type (DATE, NUMERIC or STRING) from the JDBC column type,
	  * or null if the column type is not handled.
	  */
		private String deriveType(int columnType) {
			// jdbc type
			
			if (columnType == Types.DATE) {
				// DATE is checked first; BIT counts as numeric, and types not listed here, such as
				// TIMESTAMP, give null.
				return "DATE";
			} else if ( columnType == Types.BIGINT 
					|| columnType == Types.BIT
					|| columnType == Types.DOUBLE
					|| columnType == Types.DECIMAL
					|| columnType == Types.DOUBLE
					|| columnType == Types.FLOAT
					|| columnType == Types.INTEGER
					|| columnType == Types.NUMERIC
					|| columnType == Types.REAL
					|| columnType == Types.SMALLINT
					|| columnType == Types.TINYINT) {
				return "NUMERIC";
				
			} else if ( columnType == Types.CHAR
					|| columnType == Types.LONGVARCHAR
					|| columnType == Types.VARCHAR) {
				return "STRING";
			}
			return null;
		}

	    public String getId() {
	    	// Matches providerId after init; null before the definition is set.
	    	return myDataSourceDef != null ? myDataSourceDef.getId() : null;
		}
	    

	    public boolean isPropertyMappingSupported() {
	    	// True, so the query editor may offer name, label and link mappings for this provider.
	    	return true;
	    }
	    public String makeDefaultNameMapping(String propId) {
	    	return  NAME_PREFIX + propId;
	    }

	    public String makeDefaultLabelMapping(String propId) {
	    	return LABEL_PREFIX + propId;
	    }


	    public String makeDefaultLinkMapping(String propId) {
	    	return LINK_PREFIX + propId;
	    }
	    
	    public String getUniversalDefaultNameMapping() {
	    	// Fallback name column that setProperty uses when the mapped name column is not in the
	    	// result set.
	    	return NAME;
	    }


}
