package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.impl.TransformationImpl;
import com.ralnoro.metadata.remote.impl.TransformationImpl_Stub;

import java.rmi.RemoteException;

/**
 * SmartDashboardTemplate is a very simple ReportEntryInterface implementation
 * for dashboard template metadata definitions.
 * 
 *
 */
public class SmartDashboardTemplate extends SmartDashboardFramework implements SmartDashboardTemplateInterface
{
    private static final long serialVersionUID = 1L;
    /**
     * Fixes the type for this class; getType and the version lookups in the base class depend on
     * it.
     */
    private static DashboardUtil.TYPE_KEY type_key = DashboardUtil.TYPE_KEY.DASHBOARDTEMPLATE;

	/**
	 * Default Constructor
	 * 
	 * @throws RemoteException
	 */
	public SmartDashboardTemplate() throws RemoteException
	{
		super();
	}

	public SmartDashboardTemplate(Transformation t) throws RemoteException
	{
		super(t);
	}

	public SmartDashboardTemplate(TransformationImpl t) throws RemoteException
	{
		super(t);
	}

	public SmartDashboardTemplate(TransformationImpl_Stub t) throws RemoteException
	{
		super(t);
	}

	/**
	 * Returns the TYPE_KEY of this metadata object.
	 * 
	 * @return the TYPE_KEY of this metadata object
	 */
	@Override
    public DashboardUtil.TYPE_KEY getTypeKey() {
		return type_key;
	}

	@Override
    public Class<?> getServiceObjectClass() {
		// Tells the framework which entry class to instantiate for this type's service object.
		return OMRDashboardTemplateEntry.class;
	}

}
