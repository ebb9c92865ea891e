package com.ralnoro.bi.dashboard.persistence;

import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.OMRProperty;

import java.rmi.RemoteException;

/**
 * Class for storing Dashboard specific information on a metadata object.
 */
public class DashboardProperty extends OMRProperty {
	/**
	 * Fixed version, so a change to the fields needs this value raised for serialized copies to
	 * stay readable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * No-arg form for the superclass defaults; it carries no name or value.
	 */
	public DashboardProperty() throws RemoteException {
		super(); 
	}
	
	/**
	 * Create new DashboardProperty named "ObjectPath".
	 * 
	 * @param driver
	 * @param value
	 * @param context
	 * @throws RemoteException
	 */
	public DashboardProperty(RepositoryInterface driver, String value, String context) throws RemoteException {
		// Name and role are both the fixed string "ObjectPath"; only the value and context vary
		// per call.
		super(driver, "ObjectPath", "ObjectPath", value, context);
	} 
}
