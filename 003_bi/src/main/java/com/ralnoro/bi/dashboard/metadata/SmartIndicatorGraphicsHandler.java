package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.impl.TransformationImpl;
import com.ralnoro.metadata.remote.impl.TransformationImpl_Stub;

import java.rmi.RemoteException;

/**
 * A simple wrapper class for the IndicatorGraphicsHandlerEntry service object.
 */
public class SmartIndicatorGraphicsHandler extends SmartDashboardFramework
	implements SmartIndicatorGraphicsHandlerInterface
{
	/**
	 * Stays 1 while the serialized form is unchanged; altering it breaks reading earlier
	 * serialized instances.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Type key shared by all instances; getTypeKey always returns it.
	 */
	private static DashboardUtil.TYPE_KEY type_key = DashboardUtil.TYPE_KEY.INDICATORGRAPHICSHANDLER;

	/**
	 * Default constructor.
	 * @throws RemoteException if there is a problem with accessing the metadata object.
	 */
	public SmartIndicatorGraphicsHandler()
		throws RemoteException
	{
		super();
	}

	/**
	 * Constructor that is used internally by the OMR.
	 * @param transformation is the Transformation interface that OMR has.
	 * @throws RemoteException if there is a problem with accessing the metadata.
	 */
	public SmartIndicatorGraphicsHandler(Transformation transformation)
		throws RemoteException
	{
		super(transformation);
	}

	/**
	 * Constructor that is used internally by the OMR.
	 * @param impl is the TransformationImpl that OMR has.
	 * @throws RemoteException if there is a problem with accessing the metadata.
	 */
	public SmartIndicatorGraphicsHandler(TransformationImpl impl)
		throws RemoteException
	{
		super(impl);
	}

	/**
	 * Constructor that is used internally by the OMR.
	 * @param stub is the TransformationImpl_Stub that OMR has.
	 * @throws RemoteException if there is a problem with accessing the metadata.
	 */
	public SmartIndicatorGraphicsHandler(TransformationImpl_Stub stub)
		throws RemoteException
	{
		super(stub);
	}

	@Override
	public DashboardUtil.TYPE_KEY getTypeKey()
	{
		return type_key;
	}

	@Override
	public Class<?> getServiceObjectClass()
	{
		// Binds this wrapper to the graphics handler entry service object. No import fix-up or
		// dependency handling is overridden here, so the inherited behaviour applies.
		return OMRIndicatorGraphicsHandlerEntry.class;
	}
}
