/*
 * The stored form of a LogonRecord in RecordManager, adding the log type that is written as the
 * second field of each serialized line.
 */
package com.ralnoro.bi.dashboard.audit;

class LogonRecordRow extends LogonRecord {	
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Null when built with the seven-argument constructor; rows made from the queue get "logon".
	 */
	private String logType;
	
	public LogonRecordRow(long timestamp, String userId, String devType, String devModel, String devId, String appVer, String osVer) {
		super(timestamp, userId, devType, devModel, devId, appVer, osVer);
	}
	
	public LogonRecordRow(String logType, LogonRecord record) {
		super(record.getTimestamp(), record.getUserId(), record.getDevType(), record.getDevModel(), record.getDevId(), record.getAppVer(), record.getOsVer());
		this.logType = logType;
	}
	
	public String getLogType() {
		return this.logType;
	}	
}
