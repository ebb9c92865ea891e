/*
 * Repository entry for an indicator gauge definition. Both constructors derive the public type,
 * transform role and encoded usage version from a single static type key before the superclass
 * sees them. The file name given at import, if any, is stored and returned unchanged.
 */
package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.report.repository.OMRGeneralEntry;
import com.ralnoro.report.repository.OMRID;

import java.rmi.RemoteException;

public class OMRIndicatorGaugeDefinitionEntry extends OMRGeneralEntry implements IndicatorGaugeDefinitionInterface {

	private static final long serialVersionUID = 1L;

	/**
	 * Static key shared by all instances; every lookup passed to the superclass and to isValidType
	 * starts here.
	 */
	private static DashboardUtil.TYPE_KEY type_key = DashboardUtil.TYPE_KEY.INDICATORGAUGEDEFINITION;

	private String _importFN = null;

	public OMRIndicatorGaugeDefinitionEntry(OMRID omrRepositoryId) throws RemoteException {
		super(omrRepositoryId, DashboardUtil.getPublicType(type_key),
				  			   DashboardUtil.getTransformRole(type_key),
				  			   DashboardUtil.getCurrentUsageVersion(type_key).encode());
	}

	public OMRIndicatorGaugeDefinitionEntry(OMRID omrRepositoryId, String importFileName) throws RemoteException {
		super(omrRepositoryId, DashboardUtil.getPublicType(type_key),
				  			   DashboardUtil.getTransformRole(type_key),
				  			   DashboardUtil.getCurrentUsageVersion(type_key).encode());
		_importFN = importFileName;
	}

	@Override
	public String getImportFileName() {
		// Null unless the two-argument constructor supplied a name.
		return _importFN;
	}

	@Override
	public boolean isValidType(String type) {
		return DashboardUtil.getPublicType(type_key).equalsIgnoreCase(type);
	}

	@Override
	public boolean isValidEntry() {
		// Always true, without checking the entry's contents.
		return true;
	}
}
