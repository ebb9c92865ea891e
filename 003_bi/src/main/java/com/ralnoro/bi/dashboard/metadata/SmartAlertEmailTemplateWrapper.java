/*
 * Wraps a dashboard framework object of the alert email template wrapper kind. It adds no state of
 * its own. It only ties the shared framework superclass to one entry class and one type key.
 */
package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.impl.TransformationImpl;
import com.ralnoro.metadata.remote.impl.TransformationImpl_Stub;

import java.rmi.RemoteException;

public class SmartAlertEmailTemplateWrapper extends SmartDashboardFramework implements SmartAlertEmailTemplateWrapperInterface {

	private static final long serialVersionUID = 1L;
	private static DashboardUtil.TYPE_KEY type_key = DashboardUtil.TYPE_KEY.ALERTEMAILTEMPLATEWRAPPER;

	public SmartAlertEmailTemplateWrapper() throws RemoteException {
		super();
	}

	/**
	 * The three single-argument constructors differ only in parameter type, each passing its
	 * object directly to the superclass.
	 */
	public SmartAlertEmailTemplateWrapper(Transformation o) throws RemoteException {
		super(o);
	}
	
	public SmartAlertEmailTemplateWrapper(TransformationImpl o) throws RemoteException {
		super(o);
	}

	public SmartAlertEmailTemplateWrapper(TransformationImpl_Stub o) throws RemoteException {
		super(o);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.metadata.SmartDashboardFramework#getServiceObjectClass()
	 */
	@Override
	public Class<?> getServiceObjectClass() {
		// Links this wrapper to the repository entry class used for alert email template wrappers.
		return OMRAlertEmailTemplateWrapperEntry.class;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.metadata.SmartDashboardFramework#getTypeKey()
	 */
	@Override
	public DashboardUtil.TYPE_KEY getTypeKey() {
		// Returns the ALERTEMAILTEMPLATEWRAPPER key held in the static field.
		return type_key;
	}
}
