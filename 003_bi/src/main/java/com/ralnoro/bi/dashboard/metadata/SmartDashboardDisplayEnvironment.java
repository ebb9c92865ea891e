package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.impl.TransformationImpl;
import com.ralnoro.metadata.remote.impl.TransformationImpl_Stub;

/**
* This class provides a framework for the SAS Dashboard Display Environment object.
*/
public class SmartDashboardDisplayEnvironment extends SmartDashboardFramework implements SmartDashboardDisplayEnvironmentInterface {

  /**
  * The automatically generated serialization id.
  */
	private static final long serialVersionUID = 1L;
	
  /**
   * The type key that marks this object as a dashboard display environment; the framework reads it
   * through getTypeKey.
   */
  private static DashboardUtil.TYPE_KEY type_key = DashboardUtil.TYPE_KEY.DASHBOARDDISPLAYENVIRONMENT;
  
	/**
	* Constructor for a default dashboard display environment framework.
  *
	* @throws java.rmi.RemoteException if a remote error occurs.
	*/
	public SmartDashboardDisplayEnvironment() throws java.rmi.RemoteException {
		super();
	}
	
  /**
  * Constructor for a default dashboard display environment framework.
  *
  * @param transformation The transformation interface.
  * @throws java.rmi.RemoteException if a remote error occurs.
  */
	public SmartDashboardDisplayEnvironment(Transformation transformation) throws java.rmi.RemoteException {
		super(transformation);
	}

  /**
  * Constructor for a default dashboard display environment framework.
  *
  * @param transformation The transformation implementation.
  * @throws java.rmi.RemoteException if a remote error occurs.
  */
	public SmartDashboardDisplayEnvironment(TransformationImpl transformation) throws java.rmi.RemoteException {
		super(transformation);
	}

  /**
  * Constructor for a default dashboard display environment framework.
  *
  * @param transformation The transformation stub.
  * @throws java.rmi.RemoteException if a remote error occurs.
  */
	public SmartDashboardDisplayEnvironment(TransformationImpl_Stub transformation) throws java.rmi.RemoteException {
		super(transformation);
	}

  /**
  * Get the dashboard display environment type key value.
  *
  * @return The dashboard display environment type key.
  */
  @Override
  public DashboardUtil.TYPE_KEY getTypeKey() {
		// The same value is returned for every instance, because the key is shared by the whole
		// class.
		return type_key;
	}

  /**
  * Returns the class name of the dashboard display environment entry.
  *
  * @return The OMRDashboardDisplayEnvironmentEntry.class.
  */
  @Override
  public Class<?> getServiceObjectClass() {
      // The framework uses this class as the service-side entry type that represents a display
      // environment.
      return OMRDashboardDisplayEnvironmentEntry.class;
  }

}
