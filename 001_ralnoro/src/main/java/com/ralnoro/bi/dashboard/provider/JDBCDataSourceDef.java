package com.ralnoro.bi.dashboard.provider;

/**
 * Data source settings for a JDBC connection: driver, URL, pool limits and the user to connect as.
 */
public class JDBCDataSourceDef extends DataSourceDef {

	/**
	 * Allowed values for the inherited connect-as setting used when caching.
	 */
	public static final String CONNECT_AS_TRUSTED_USER = "TRUSTED";
	public static final String CONNECT_AS_SPECIFIED_COMMON_USER = "SPECIFIED";
	public static final String CONNECT_AS_REQUEST_USER = "REQUEST";

	//Stores the classname of the driver to be loaded to support this
	//data connection.
	private String driverClassname = null;

	//Stores the currently target URL, which will be fed to the
	//JDBC driver for connection.
	private String dbUrl = null;

	//This is a tab-delimited string of libnames which are associated
	//with this connection.
	private String libRefs = null;

	private String commonUser = null;

	/**
	 * Defaults to false; null is accepted by the setter.
	 */
	private Boolean alwaysConnectAsAdminUser = Boolean.FALSE;

	/**
	 * The pool settings stay null unless set; null means no value was configured.
	 */
	private Long maxWaitForPooledConnection = null;

	private Long lingerTime = null;

	private Integer maxPoolSize = null;

	//Controls which JDBC driver class will specify when creating a connection.
	public void setDriver(String driver) {
		this.driverClassname = driver;
	}

	public String getDriver() {
		return this.driverClassname;
	}

	public void setAlwaysConnectAsAdminUser(Boolean b) {
		this.alwaysConnectAsAdminUser = b;
	}

	public Boolean getAlwaysConnectAsAdminUser() {
		return this.alwaysConnectAsAdminUser;
	}

	public Long getMaxWaitForPooledConnection() {
		return this.maxWaitForPooledConnection;
	}

	public void setMaxWaitForPooledConnection(Long wait) {
		this.maxWaitForPooledConnection = wait;
	}

	public Long getLingerTime() {
		return this.lingerTime;
	}

	public void setLingerTime(Long lingerTime) {
		this.lingerTime = lingerTime;
	}

	public Integer getMaxPoolSize() {
		return this.maxPoolSize;
	}

	public void setMaxPoolSize(Integer poolSize) {
		this.maxPoolSize = poolSize;
	}

	//Controls what URL will be specified used when creating a connection.
	public void setDbUrl(String dbUrl) {
		this.dbUrl = dbUrl;
	}

	public String getDbUrl() {
		return this.dbUrl;
	}

	public String getLibRefs() {
		return this.libRefs;
	}

	//Sets the tab-delimited list of libnames associated with this connection.
	public void setLibRefs(String libRefs) {
		this.libRefs = libRefs;
	}

	public void setCommonUser(String commonUser) {
		this.commonUser = commonUser;
	}

	public String getCommonUser() {
		return this.commonUser;
	}
}
