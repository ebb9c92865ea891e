/*
 * Models a repository entry of the indicator data kind. Both constructors pass the superclass
 * three values derived from one fixed type key: the public type, the transform role and the
 * encoded current usage version. Only the two-argument form records an import file name.
 */
package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.report.repository.OMRGeneralEntry;
import com.ralnoro.report.repository.OMRID;

import java.rmi.RemoteException;

public class OMRIndicatorDataEntry extends OMRGeneralEntry implements IndicatorDataInterface {

	private static final long serialVersionUID = 1L;

	private static DashboardUtil.TYPE_KEY type_key = DashboardUtil.TYPE_KEY.INDICATORDATA;

	/**
	 * Stays null when the one-argument constructor is used, and getImportFileName then returns
	 * null.
	 */
	private String _importFN = null;

	public OMRIndicatorDataEntry(OMRID omrRepositoryId) throws RemoteException {
		super(omrRepositoryId, DashboardUtil.getPublicType(type_key),
				  			   DashboardUtil.getTransformRole(type_key),
				  			   DashboardUtil.getCurrentUsageVersion(type_key).encode());
	}

	public OMRIndicatorDataEntry(OMRID omrRepositoryId, String importFileName) throws RemoteException {
		super(omrRepositoryId, DashboardUtil.getPublicType(type_key),
				  			   DashboardUtil.getTransformRole(type_key),
				  			   DashboardUtil.getCurrentUsageVersion(type_key).encode());
		_importFN = importFileName;
	}

	@Override
	public String getImportFileName() {
		return _importFN;
	}

	@Override
	public boolean isValidType(String type) {
		// The match ignores case, so any casing of the public type is accepted; a null argument
		// gives false.
		return DashboardUtil.getPublicType(type_key).equalsIgnoreCase(type);
	}

	@Override
	public boolean isValidEntry() {
		return true;
	}
}
