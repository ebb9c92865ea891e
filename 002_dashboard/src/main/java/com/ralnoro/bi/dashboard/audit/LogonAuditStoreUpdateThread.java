/*
 * A background loop that writes the manager's records to its store whenever they have changed,
 * sleeping a configured number of seconds between checks. shutdown() does one last save of unsaved
 * changes.
 */
package com.ralnoro.bi.dashboard.audit;

import com.ralnoro.bi.dashboard.common.SafeThread;

class LogonAuditStoreUpdateThread extends SafeThread implements Runnable {

	private LogonAuditManager auditManager = null;
	private long interval;
	
	public LogonAuditStoreUpdateThread(LogonAuditManager auditManager) {
		super("LogonAuditStoreUpdate");
		this.auditManager = auditManager;
		// Converts seconds to milliseconds: a setting of 30 gives a 30000 ms sleep.
		this.interval = (auditManager.appConfig.getMobileAuditRecordSaveIntervalSeconds() * 1000);
	}
	
	protected void shutdown()
	{
        if(auditManager.manager.isDirty()) {        	
        	auditManager.store.save(auditManager.manager.getRecordsAsString());
        }
        
        auditManager.store.shutdown();
        auditManager.manager.shutdown();
	}

	@Override
	protected void doRun() {		
		while (!isTerminated()) {
	        if(auditManager.manager.isDirty()) {
	        	auditManager.store.save(auditManager.manager.getRecordsAsString());
	        	// Cleared after saving, so the next pass writes again only if new records have
	        	// arrived.
	        	auditManager.manager.clearDirty();
	        }
			
			if (!isTerminated()) {
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e) {
				}
			}
		}
        auditManager.store.shutdown();
        auditManager.manager.shutdown();
	}
}
