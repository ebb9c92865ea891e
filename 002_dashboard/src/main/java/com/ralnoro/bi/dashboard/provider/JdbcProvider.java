/*
 * Turns a JDBC data source definition into a registered connection setup and runs SQL model
 * queries through it. init reads the definition, keeps its defaults for unset pool options, fills
 * the host and port placeholders in the URL, builds the driver properties and registers them with
 * DashboardServices under the definition's id. getSourceData later uses that same id to borrow a
 * pooled connection, runs the cleaned query, converts the rows with ResultSetConverter and returns
 * the connection to the pool. init must therefore run before any query.
 */
package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.common.DashboardException;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.model.ModelQuery;
import com.ralnoro.bi.dashboard.model.ModelSourceData;
import com.ralnoro.bi.dashboard.param.ParamResolver;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Provider to handle JDBC connections.
 */
public class JdbcProvider extends AbstractProvider {

    private static Logger logger = Logger.getLogger(JdbcProvider.class);

    /** Configuration parameters */
    private static final String CONFIG_LIBREFS = "librefs";

    private static final String NAME_PREFIX = "_NAME_FOR_";
    private static final String LABEL_PREFIX = "_LABEL_FOR_";
    private static final String LINK_PREFIX = "_LINK_FOR_";

    private String dbUrl = null;
    private String driverClassname = null;
    /**
     * Filled once in init and handed to registerConnectionProps; later queries do not read it.
     */
    Properties driverProps = new Properties();
    String providerId = null;

            
    // configuration options
    protected boolean alwaysConnectAsAdminUser = false;
    /**
     * Defaults used when the definition leaves the value null; init copies non-null values over
     * them.
     */
    private long maxWaitForPooledConnection = 5000;
    private int maxPoolSize = -1;
    private long lingerTime = 1000;

    private JDBCDataSourceDef myDataSourceDef = null;
      
    @Override
    public void init(IndicatorModelManager source,
    		DataSourceDef dataSourceDef)
        throws ProviderInitException  {

        super.init(source, dataSourceDef);
        
        // Set after super.init, so it keeps this value whatever the base init does.
        useDefaultLabels = false;
        
        if (!(dataSourceDef instanceof JDBCDataSourceDef))
			throw new ProviderInitException ("dataSourceDef: " + dataSourceDef + " not instanceof JDBCDataSourceDef");
        
	     myDataSourceDef = (JDBCDataSourceDef)getDataSourceDef();
	     if (myDataSourceDef != null)
	     {
	    	 Boolean b = myDataSourceDef.getAlwaysConnectAsAdminUser();
	    	 // A null on the definition keeps the field's default, e.g. a null max pool size
	    	 // leaves -1.
	    	 alwaysConnectAsAdminUser = b != null ? b.booleanValue() : alwaysConnectAsAdminUser;
	    	 
	    	 Integer i = myDataSourceDef.getMaxPoolSize();
	    	 maxPoolSize = i != null ? i.intValue(): maxPoolSize;
	    	 
	    	 Long l = myDataSourceDef.getMaxWaitForPooledConnection();
	    	 maxWaitForPooledConnection = l != null ? l.longValue(): maxWaitForPooledConnection;
	    	 
	    	 l = myDataSourceDef.getLingerTime();
	    	 lingerTime = l != null ? l.longValue(): lingerTime;
	     }
	     
	     driverClassname = myDataSourceDef.getDriver();
	     if (driverClassname == null)
	    	 throw new ProviderInitException ("DataSourceDef: " + myDataSourceDef + " has no value for Driver");
	     	     
	     dbUrl = myDataSourceDef.getDbUrl();
	     if (dbUrl == null)
	    	 throw new ProviderInitException ("DataSourceDef: " + myDataSourceDef + " has no value for DBUrl");
	     
	     int pos = dbUrl.indexOf("{WORKSPACESRVHOST}");
	     if (pos >= 0)
	     {
	    	 dbUrl = dbUrl.substring(0, pos) + 
	    	 AppConfig.getInstance().getWorkspaceServerHost() + 
	    	 dbUrl.substring(pos + 18);
	     }
	     
	     pos = dbUrl.indexOf("{WORKSPACESRVPORT}");
	     if (pos >= 0)
	     {
	    	 dbUrl = dbUrl.substring(0, pos) +
	    	 String.valueOf(AppConfig.getInstance().getWorkspaceServerPort()) +
	    	 dbUrl.substring(pos + 18);
	     }
	     
	     // only the MVA driver  really wants one librefs prop
	     if ((driverClassname == null) || "com.ralnoro.rio.MVADriver".equals(driverClassname))
	    	 driverProps.put(CONFIG_LIBREFS, myDataSourceDef.getLibRefs());
	     else
	     {
	    	 // For example, "a=1&b=&c" yields a=1 and b="" and drops c, because c has no '='. A
	    	 // null libRefs is treated as empty, so no extra properties are added.
	    	 StringTokenizer st = new StringTokenizer(myDataSourceDef.getLibRefs() != null ? myDataSourceDef.getLibRefs() : "", "&");
	    	 while ((st != null) && st.hasMoreTokens())
	    	 {
	    		 String prop = st.nextToken();
    			 if (prop != null)
    			 {
    				 int eqSignIdx = prop.indexOf("=");
    				 if (eqSignIdx != -1)
    				 {
    					 String propName = prop.substring(0, eqSignIdx);
    					 String propValue = (prop.length() > eqSignIdx) ? prop.substring(eqSignIdx + 1) : "";
    					 driverProps.put(propName, propValue);
    				 }
    			 } 	    		 
	    	 }
	     }
	     	     
	     // The id is the key for the registered connection settings and for every later
	     // getSqlConnection and returnSqlConnectionToPool call.
	     providerId = myDataSourceDef.getId();
	     if (providerId == null)
	    	 throw new ProviderInitException ("Id for DataSourceDef: " + myDataSourceDef + " is null");
	     
	     // register connection properties with DashboardServices
	   	 DashboardServices.getInstance().registerConnectionProps(this.providerId,
	   			 															driverClassname, dbUrl, 
	   			 															driverProps,
	   			 															maxPoolSize, maxWaitForPooledConnection,
	   			 															lingerTime);

    	 try
		 {
    		 // Loading the driver class runs its static setup, which for JDBC drivers usually
    		 // registers them with DriverManager. It runs after registration, so an unknown class
    		 // fails init with the properties already registered.
    		 Class.forName(driverClassname.trim());
		 }
    	 catch(ClassNotFoundException e)
         {
             throw new ProviderInitException("ProviderInitException: " + e.getMessage(), e);
         }
    }

	@Override
	public String[] getMapping()
	{
		// A new array on each call, so callers may change it.
		return new String[]
	     {
	        "ObjectLocationMapping.xml", "LocalizedTextBundleMapping.xml", 
	        "DashboardFrameworkEntityMapping.xml", 
	        "PersistedDashboardFrameworkEntityMapping.xml",
	        "TimingCacheDirectiveMapping.xml",
	        "JDBCDataSourceDefMapping.xml"
	     };
	}
	
	@Override
	public Class<? extends DataSourceDef> getDataSourceDefClass()
	{
		return JDBCDataSourceDef.class;
	}

	public String getProviderName(Locale locale) {
		// Null until init has stored the definition.
		return myDataSourceDef != null ? myDataSourceDef.getName(locale) : null;
	}
	
	public String getProviderDescription(Locale locale) {
		return myDataSourceDef != null ? myDataSourceDef.getDescription(locale) : null;
	}
			
    /**
     * Query sql data model
     */
    @Override
    public ModelSourceData getSourceData(ModelQuery query, ParamResolver paramResolver, 
    								DashboardContext ctx)
        throws ProviderDataException
    {
    	ModelSourceData sourceData = null;

    	// todo handle param resolver
    	String queryStr = getQueryString(ctx, query);
    	// Null or blank queries return null without borrowing a connection.
    	if ((queryStr == null) || (queryStr.trim().length() == 0))
    		return null;	// no query specified

        queryStr = fixSqlStatement(queryStr);

        DashboardServices dboardServices = DashboardServices.getInstance();
    	Connection conn = null;
    	Statement stmt = null;
    	ResultSet result = null;
    	boolean isException = false;
        try
        {
        	// The context is swapped before the connection is borrowed, and the same variable is
        	// passed back in the finally block, so the connection returns to the pool under the
        	// context it was taken with.
        	if (alwaysConnectAsAdminUser)
        		ctx = dboardServices.getAdminDashboardContext();
        	
        	conn = dboardServices.getSqlConnection(providerId, ctx); 	        	        	

        	if (conn == null)
        		throw new ProviderDataException("JDBC connection is null. Can't execute query: " + queryStr);
        	      	
        	// scroll-insensitive, read-only cursor
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        	result = stmt.executeQuery(queryStr);
        	
        	// process the result set
        	sourceData = processResultSet(query, result, result.getMetaData());
            
        } catch (SQLException e) {
    		// isException tells the pool that the connection was used in a failed call. Exceptions
    		// from the try block, including the null-connection one, reach
    		// handleSourceDataException and leave as ProviderDataException.
    		isException = true;
    		handleSourceDataException(e, query, queryStr, conn);
    	} catch (DashboardException e) {
    		isException = true;
    		handleSourceDataException(e, query, queryStr, conn);
    	} catch (RemoteException e) {
    		isException = true;
    		handleSourceDataException(e, query, queryStr, conn);
    	} catch (Exception e) {
    		isException = true;
    		handleSourceDataException(e, query, queryStr, conn);
    	  } finally {
          	// Cleanup runs in reverse order of creation. Statement close and pool return have
          	// their own try blocks, so a failed statement close still returns the connection.
          	ProviderUtil.closeResultSet(result);
          	try
          	{
          		if (stmt != null)
          			stmt.close();
          	} catch (Exception e) {
          		logger.warn("SQL Statement cleaup failed", e);
          	}
          	
          	try
          	{
          		dboardServices.returnSqlConnectionToPool(providerId, ctx, conn, isException);
          	} catch (Exception e) {
          		logger.warn("SQL Connection cleaup failed", e);
          	}
          }

    	return sourceData;
    }
    
    private void handleSourceDataException(Exception e, ModelQuery query, String queryStr, Connection conn) 
       throws ProviderDataException
    {
    	// Puts the connection, the cause's message and the final SQL text into the message and
    	// keeps the cause.
    	throw new ProviderDataException("Connection: " + conn + ". Couldn't get model data: " + e.getMessage() + " SQL: " + queryStr, e);
    }
    
    /**
     * Each call gets a fresh ModelSourceData, filled by a ResultSetConverter that is given this
     * provider. Subclasses can override this to convert rows differently.
     */
    protected ModelSourceData processResultSet(ModelQuery query, 
    		ResultSet result, 
    		ResultSetMetaData resultSetMetaData) throws SQLException, ProviderDataException { 
        ModelSourceData sourceData = new ModelSourceData();
        
        // create a converter
        ResultSetConverter converter = new ResultSetConverter(this);
        converter.convertToSourceData(query, result,
                sourceData, resultSetMetaData);
        return sourceData;
    }
    

    /**
     * Joins multi-line SQL into one line, then turns XML entities back into characters. "select
     * *\r\nfrom t where x &lt; 5" becomes "select * from t where x < 5". CRLF is replaced first so
     * each Windows line break becomes one space, not two.
     */
    private String fixSqlStatement(String queryStr) {

        // replace all line breaks with spaces
        queryStr = (queryStr != null) ? queryStr.replaceAll("\\r\\n"," ") : null; // windows
        queryStr = (queryStr != null) ? queryStr.replaceAll("\\n"," ") : null; // unix

        queryStr = StringEscapeUtils.unescapeXml(queryStr);

        return queryStr;
    }

	public String getId() {
		return myDataSourceDef != null ? myDataSourceDef.getId() : null;
	}
	    
	public boolean isPropertyMappingSupported()
	{
		return true;
	}
	
	/**
	 * Prefixes the property id, e.g. "sales" gives "_NAME_FOR_sales"; the label and link methods
	 * below work the same way with their own prefixes.
	 */
	public String makeDefaultNameMapping(String propId)
	{
		return NAME_PREFIX + propId;
	}
	
	public String makeDefaultLabelMapping(String propId)
	{
		return LABEL_PREFIX + propId;
	}

	public String makeDefaultLinkMapping(String propId)
	{
		return LINK_PREFIX + propId;
	}

	@Override
	public String getContributionId() {
		return "com.ralnoro.bi.dashboard.client.builder.datamodel.ui.SASDataSetPanel";
	}
}
