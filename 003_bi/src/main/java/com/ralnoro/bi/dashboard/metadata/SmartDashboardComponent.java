package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.impl.TransformationImpl;
import com.ralnoro.metadata.remote.impl.TransformationImpl_Stub;

/**
* This class provides a framework for the SAS Dashboard Component object.
*/
public class SmartDashboardComponent extends SmartDashboardFramework implements SmartDashboardComponentInterface {

  /**
  * The automatically generated serialization id.
  */
	private static final long serialVersionUID = 1L;

	/**
	 * The type key that marks this object as a dashboard component; the framework reads it through
	 * getTypeKey.
	 */
	private static DashboardUtil.TYPE_KEY type_key = DashboardUtil.TYPE_KEY.DASHBOARDCOMPONENT;
  
  /**
  * Constructor for a default dashboard component framework.
  *
  * @throws java.rmi.RemoteException if a remote error occurs.
  */
	public SmartDashboardComponent() throws java.rmi.RemoteException {
		super();
	}
	
  /**
  * Constructor for a default dashboard component framework.
  *
  * @param transformation The transformation interface.
  * @throws java.rmi.RemoteException if a remote error occurs.
  */
	public SmartDashboardComponent(Transformation transformation) throws java.rmi.RemoteException {
		super(transformation);
	}

  /**
  * Constructor for a default dashboard component framework.
  *
  * @param transformation The transformation implementation.
  * @throws java.rmi.RemoteException if a remote error occurs.
  */
	public SmartDashboardComponent(TransformationImpl transformation) throws java.rmi.RemoteException {
		super(transformation);
	}

  /**
  * Constructor for a default dashboard component framework.
  *
  * @param transformation The transformation stub.
  * @throws java.rmi.RemoteException if a remote error occurs.
  */
	public SmartDashboardComponent(TransformationImpl_Stub transformation) throws java.rmi.RemoteException {
		super(transformation);
	}
  
  /**
  * Get the dashboard component type key value.
  *
  * @return The dashboard component type key.
  */
  @Override
  public DashboardUtil.TYPE_KEY getTypeKey() {
		// The same value is returned for every instance, because the key is shared by the whole
		// class.
		return type_key;
	}

	/**
  * Returns the class name of the dashboard component entry.
  *
  * @return The OMRDashboardComponentEntry class.
  */
  @Override
  public Class<?> getServiceObjectClass() {
      // The framework uses this class as the service-side entry type that represents a dashboard
      // component.
      return OMRDashboardComponentEntry.class;
  }

}
