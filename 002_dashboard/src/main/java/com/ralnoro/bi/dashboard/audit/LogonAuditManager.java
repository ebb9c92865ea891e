package com.ralnoro.bi.dashboard.audit;

import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.persistence.LocalStore;

import java.util.List;

import javax.servlet.ServletContextEvent;

/**
 * This class encapsulates a singleton mobile logon audit records manager.
 *
 */
public class LogonAuditManager {		
	/**
	 * Application configuration object.
	 */
	protected AppConfig appConfig;
	
	/**
	 * Dashboard services.
	 */
	protected DashboardServices dashboardSvc;
	
	/**
	 * Store that saves and reads the serialized audit records.
	 */
	protected LogonAuditStore store = null;
	
	/**
	 * Local store backing the audit store.
	 */
	private LocalStore logonAuditStore = null;
	/**
	 * In-memory record manager.
	 */
	protected RecordManager manager = null;
	
	/**
	 * The background thread responsible for persisting the
	 * records.
	 */
	private LogonAuditStoreUpdateThread cachedModelUpdateThread = null;		
	
	/**
	 * Gets the mobile view logon audit records manager instance from the Spring context.
	 * @return Mobile view logon audit records manager instance.
	 */
	public static synchronized LogonAuditManager getInstance()
	{
		return (LogonAuditManager) SpringApplicationContext.getBean("logonAuditManager");
	}
			
	public void setAppConfig(AppConfig appConfig) {
		this.appConfig = appConfig;
	}

	public void setDashboardServices(DashboardServices dashboardSvc) {
		this.dashboardSvc = dashboardSvc;
	}

	public void setLogonAuditStore(LocalStore store) {
		this.logonAuditStore = store;
	}

	/**
	 * Order matters: the local store must know its object class before init, and saved records are
	 * loaded into the manager before the update thread starts, so the first pass sees them.
	 */
	public void init() throws Exception {
		logonAuditStore.setObjectClass(LogonAudit.class);
		
		logonAuditStore.init();
		store = new LogonAuditStore(dashboardSvc, logonAuditStore);
		store.init();
		
		manager = new RecordManager(); 
		manager.init();
		// Loading queues each stored line and processes it, which sets the dirty flag, so the
		// first thread pass saves the loaded records back.
		manager.putStringAsRecords(store.get());
		
		//--- start the update thread
		cachedModelUpdateThread = new LogonAuditStoreUpdateThread(this);
		cachedModelUpdateThread.start();
	}

	/**
	 * Records passed before init, when manager is null, are dropped without error.
	 */
	public void addLogonRecord(LogonRecord record) {
		if (manager != null) {
			manager.add(record);
		}
	}
	
	/**
	 * Returns null before init, and also when no records exist yet, not an empty list.
	 */
	public List<LogonRecord> getAllLogonRecords() {
		return (manager == null) ? null : manager.execute(LogonRecord.QUERY.ALL, null);
	}

	public List<LogonRecord> getLogonRecordsByUser(String userId) {
		return (manager == null) ? null : manager.execute(LogonRecord.QUERY.PER_USER, new Object[] {userId});
	}

	public List<LogonRecord> getLogonRecordsByDeviceType(String deviceType) {
		return (manager == null) ? null : manager.execute(LogonRecord.QUERY.PER_DEVTYPE, new Object[] {deviceType});
	}

	public List<LogonRecord> getLogonRecordsByDeviceModel(String devMod) {
		return (manager == null) ? null : manager.execute(LogonRecord.QUERY.PER_DEVMOD, new Object[] {devMod});
	}

	public List<LogonRecord> getLogonRecordsByDeviceId(String devId) {
		return (manager == null) ? null : manager.execute(LogonRecord.QUERY.PER_DEVID, new Object[] {devId});
	}

	public List<LogonRecord> getLogonRecordsByApplicationVersion(String appVer) {
		return (manager == null) ? null : manager.execute(LogonRecord.QUERY.PER_APPVER, new Object[] {appVer});
	}

	public List<LogonRecord> getLogonRecordsByOSVersion(String osVer) {
		return (manager == null) ? null : manager.execute(LogonRecord.QUERY.PER_OSVER, new Object[] {osVer});
	}	
	
	/**
	 * Only stops the update thread; its final save happens in the thread's shutdown.
	 */
	public void shutdown(ServletContextEvent event) {
		if(this.cachedModelUpdateThread != null)
		{
			this.cachedModelUpdateThread.shutdown();
		}
	}
	
}
