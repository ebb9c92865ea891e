package com.ralnoro.bi.dashboard.provider;

/**
 * Connection and pool settings for one JDBC data source. Every field may be left null;
 * JdbcProvider.init then keeps its own default for the pool settings and alwaysConnectAsAdminUser,
 * but fails on a null driver or URL.
 */
public class JDBCDataSourceDef extends DataSourceDef {
	private static final long serialVersionUID = 1L;

	private String driverClassname = null;
    private String dbUrl = null;
    
    // encoded string containing the libref props
    private String libRefs = null;

    private String commonUser = null;
      
    /**
     * Starts as FALSE, but the setter accepts null, which init treats as "keep the provider
     * default" (false).
     */
    private Boolean alwaysConnectAsAdminUser = Boolean.FALSE;
    /**
     * Null means JdbcProvider uses 5000; the value is handed on to DashboardServices as the
     * pooled-connection wait.
     */
    private Long maxWaitForPooledConnection = null;
    /**
     * Null means JdbcProvider uses 1000.
     */
    private Long lingerTime = null;
    /**
     * Null means JdbcProvider uses -1, which is passed through as is to registerConnectionProps.
     */
    private Integer maxPoolSize = null;

	/**
	 * @param driver the driver class name to set
	 */
	public void setDriver(String driver) {
		driverClassname = driver;
	}

	/**
	 * @return the driver class name
	 */
	public String getDriver() {
		return driverClassname;
	}

	/**
	 * @param alwaysConnectAsAdminUser the alwaysConnectAsAdminUser to set
	 */
	public void setAlwaysConnectAsAdminUser(Boolean alwaysConnectAsAdminUser) {
		this.alwaysConnectAsAdminUser = alwaysConnectAsAdminUser;
	}

	/**
	 * @return the alwaysConnectAsAdminUser
	 */
	public Boolean getAlwaysConnectAsAdminUser() {
		return alwaysConnectAsAdminUser;
	}


	/**
	 * @return the maxWaitForPooledConnection
	 */
	public Long getMaxWaitForPooledConnection() {
		return maxWaitForPooledConnection;
	}

	/**
	 * @param maxWaitForPooledConnection the maxWaitForPooledConnection to set
	 */
	public void setMaxWaitForPooledConnection(Long maxWaitForPooledConnection) {
		this.maxWaitForPooledConnection = maxWaitForPooledConnection;
	}

	/**
	 * @return the lingerTime
	 */
	public Long getLingerTime() {
		return lingerTime;
	}

	/**
	 * @param lingerTime the lingerTime to set
	 */
	public void setLingerTime(Long lingerTime) {
		this.lingerTime = lingerTime;
	}

	/**
	 * @return the maxPoolSize
	 */
	public Integer getMaxPoolSize() {
		return maxPoolSize;
	}

	/**
	 * @param maxPoolSize the maxPoolSize to set
	 */
	public void setMaxPoolSize(Integer maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	/**
	 * @param dbUrl the dbUrl to set
	 */
	public void setDbUrl(String dbUrl) {
		this.dbUrl = dbUrl;
	}

	/**
	 * @return the dbUrl
	 */
	public String getDbUrl() {
		return dbUrl;
	}

	/**
	 * @return the librefs
	 */
	public String getLibRefs() {
		return libRefs;
	}

	/**
	 * @param librefs the librefs to set
	 */
	public void setLibRefs(String librefs) {
		this.libRefs = librefs;
	}

	/**
	 * @param commonUser the commonUser to set
	 */
	public void setCommonUser(String commonUser) {
		this.commonUser = commonUser;
	}

	/**
	 * @return the commonUser
	 */
	public String getCommonUser() {
		return commonUser;
	}

}
