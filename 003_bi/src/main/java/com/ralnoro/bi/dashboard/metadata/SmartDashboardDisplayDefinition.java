package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.impl.TransformationImpl;
import com.ralnoro.metadata.remote.impl.TransformationImpl_Stub;

/**
* This class provides a framework for the SAS Dashboard Display Definition object.
*/
public class SmartDashboardDisplayDefinition extends SmartDashboardFramework implements SmartDashboardDisplayDefinitionInterface {

  /**
  * The automatically generated serialization id.
  */
	private static final long serialVersionUID = 1L;
	
  /**
   * The type key that marks this object as a dashboard display definition; the framework reads it
   * through getTypeKey.
   */
  private static DashboardUtil.TYPE_KEY type_key = DashboardUtil.TYPE_KEY.DASHBOARDDISPLAYDEFINITION;
  
	/**
	* Constructor for a default dashboard display definition framework.
  *
	* @throws java.rmi.RemoteException if a remote error occurs.
	*/
	public SmartDashboardDisplayDefinition() throws java.rmi.RemoteException {
		super();
	}
	
  /**
  * Constructor for a default dashboard display definition framework.
  *
  * @param transformation The transformation interface.
  * @throws java.rmi.RemoteException if a remote error occurs.
  */
	public SmartDashboardDisplayDefinition(Transformation transformation) throws java.rmi.RemoteException {
		super(transformation);
	}

  /**
  * Constructor for a default dashboard display definition framework.
  *
  * @param transformation The transformation implementation.
  * @throws java.rmi.RemoteException if a remote error occurs.
  */
	public SmartDashboardDisplayDefinition(TransformationImpl transformation) throws java.rmi.RemoteException {
		super(transformation);
	}

  /**
  * Constructor for a default dashboard display definition framework.
  *
  * @param transformation The transformation stub.
  * @throws java.rmi.RemoteException if a remote error occurs.
  */
	public SmartDashboardDisplayDefinition(TransformationImpl_Stub transformation) throws java.rmi.RemoteException {
		super(transformation);
	}

  /**
  * Get the dashboard display definition type key value.
  *
  * @return The dashboard display definition type key.
  */
  @Override
  public DashboardUtil.TYPE_KEY getTypeKey() {
		// The same value is returned for every instance, because the key is shared by the whole
		// class.
		return type_key;
	}

  /**
  * Returns the class name of the dashboard display definition entry.
  *
  * @return The OMRDashboardDisplayDefinitionEntry class.
  */
  @Override
  public Class<?> getServiceObjectClass() {
      // The framework uses this class as the service-side entry type that represents a display
      // definition.
      return OMRDashboardDisplayDefinitionEntry.class;
  }

}
