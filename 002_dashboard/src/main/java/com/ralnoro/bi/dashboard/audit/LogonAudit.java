package com.ralnoro.bi.dashboard.audit;

import com.ralnoro.bi.dashboard.common.SimpleFrameworkEntity;

/**
 * This class encapsulates the concept of a store where mobile logon audit records are persisted.
 * Note that the actual format of the file is governed by @see RecordManager.java.
 */
public class LogonAudit extends SimpleFrameworkEntity {
	private static final long serialVersionUID = 1L;
	protected static final String NAME =  "LOGONAUDIT";
	
	public LogonAudit() {
		// Every instance persists under the same fixed name, so saving replaces the single stored
		// audit object.
		super.setPersistedName(NAME);
	}
	
}
