/*
 * One mobile logon event: who logged on, from which device type, model and id, with which app and
 * OS versions, and when.
 */
package com.ralnoro.bi.dashboard.audit;

import java.io.Serializable;

public class LogonRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	/// whatever gets added here should also be added to LogonRecordRow
		
	public static enum QUERY {
		/**
		 * Selects the lookup in RecordManager.execute: ALL returns every row, and each other value
		 * looks up one index by a single key.
		 */
		ALL,
		PER_USER,
		PER_DEVTYPE,
		PER_DEVMOD,
		PER_DEVID,
		PER_APPVER,
		PER_OSVER
	}
	
	/**
	 * Not final because RecordManager.add rewrites these in place, replacing null with an empty
	 * string and cutting each to its field length.
	 */
	protected String userId;	
	protected String devType;
	protected String devModel;
	protected String devId;
	protected String appVer;
	protected String osVer;
	
	protected long timestamp;
	
	public LogonRecord(long timestamp, String userId, String devType, String devModel, String devId, String appVer, String osVer) {
		this.timestamp = timestamp;
		this.userId = userId;
		this.devType = devType;
		this.devModel = devModel;
		this.devId = devId;
		this.appVer = appVer;
		this.osVer = osVer;
	}
	
	protected void setTimestamp(long value) {
		this.timestamp = value;
	}

	public long getTimestamp() {
		return this.timestamp;
	}
	
	public String getUserId() {
		return this.userId;
	}

	public String getDevType() {
		return this.devType;
	}

	public String getDevModel() {
		return this.devModel;
	}

	public String getDevId() {
		return this.devId;
	}
	
	public String getAppVer() {
		return this.appVer;
	}
	
	public String getOsVer() {
		return this.osVer;
	}
}
