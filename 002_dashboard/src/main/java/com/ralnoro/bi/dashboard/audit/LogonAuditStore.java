/*
 * Stores the audit text as the content of one LogonAudit object in the LocalStore, under the admin
 * dashboard context and the LogonAudit name. get() reads that object and keeps it, so a later
 * save() overwrites the same object instead of building a new one. Until init() has run, save()
 * does nothing and get() returns null.
 */
package com.ralnoro.bi.dashboard.audit;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.persistence.LocalStore;

public class LogonAuditStore {
	private static Logger logger = Logger.getLogger(LogonAuditStore.class);
	
	private LocalStore storage = null;

	/// last retrieved or saved audit object
	private LogonAudit logonAudit = null;
	
	private boolean isInitSuccess = false;
	
	private DashboardServices dashboardSvc;
	
	/**
	 * Constructor.
	 */
	public LogonAuditStore(DashboardServices dashboardSvc, LocalStore store) {
		this.dashboardSvc = dashboardSvc;
		this.storage = store;
		
	}
	
	public void init() {
		this.isInitSuccess = true;
	}
	
	public void save(String text)
	{
		if(this.isInitSuccess)
		{
			try
			{
				// A new LogonAudit is built only when neither get() nor an earlier save() has set
				// one.
				if(this.logonAudit == null)
				{
					this.logonAudit = new LogonAudit();
				}
				this.logonAudit.setContent(text);
				this.storage.saveObject(this.dashboardSvc.getAdminDashboardContext(), this.logonAudit);
			}
			catch(Exception e)
			{
				// Failures are logged and swallowed, so the caller cannot tell whether the text
				// was written.
				logger.warn("Failed to save mobile logon audit records to location: " + LogonAudit.NAME, e);
			}
		}
	}
	
	public String get() {
		if(this.isInitSuccess)
		{
			LogonAudit _logonAudit = null;
			
			try
			{						
				_logonAudit = (LogonAudit)this.storage.getObject(this.dashboardSvc.getAdminDashboardContext(), 
						ObjectLocation.fromPath(LogonAudit.NAME), true);
				if(_logonAudit == null)	return null;			
				
				this.logonAudit = _logonAudit;
				
				return this.logonAudit.getContent();
				
			} catch(Exception e)
			{
				// Read failures, like a missing object, give null, which
				// RecordManager.putStringAsRecords treats as nothing to load.
				logger.warn("Failed to read mobile logon audit records at location: " + LogonAudit.NAME, e);
				return null;
			}
		}
		
		return null;
	}	

	public void shutdown() {
		
	}
}
