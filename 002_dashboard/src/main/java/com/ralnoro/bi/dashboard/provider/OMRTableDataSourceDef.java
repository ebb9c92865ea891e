package com.ralnoro.bi.dashboard.provider;

/**
 * Persists properties of JDBC data sources
 */
public class OMRTableDataSourceDef extends JDBCDataSourceDef
{
	/**
	 * This class adds no state, so it serializes exactly like its parent.
	 */
	private static final long serialVersionUID = 1L;
}
