package com.ralnoro.bi.dashboard.xmlbind;

import com.ralnoro.bi.dashboard.context.DashboardContext;

import java.util.List;

/**
 * ShadowedObjectStore is an interface to persist objects to a central store location
 * after the object has been written to local storage. Persistence is always managed
 * against a subtree within the shadow location.
 */
public interface ShadowedObjectStore {
	
	/**
	 * Return the object shadow of the store container
	 * @return ObjectShadow for the container
	 */
	public ObjectShadow getContainerObjectShadow() throws ShadowObjectException;	
	
	/**
	 * Returns true if the object store will allow a create operation for a new object
	 * @param dContext context of the user who is creating the object
	 * @return true if create is allowed, false otherwise
	 */
	public boolean isCreateAuthorized(DashboardContext dContext) throws ShadowObjectException;
	
	/**
	 * Retrieve an object by its path
	 * @param dContext context of the user fetching the object
	 * @param objPath path of the object
	 * @param childrenToo whether children are fetched too
	 * @return the object
	 */
	public ShadowableObject getObjectByPath(DashboardContext dContext, String objPath, boolean childrenToo) throws ShadowObjectException;
	
	/**
	 * Get a list of objects from the shadow location. 
	 * @param dContext context of the user.
	 * @param childrenToo whether children are fetched too
	 * @return list of objects
	 */
	public List getObjects(DashboardContext dContext, boolean childrenToo) throws ShadowObjectException;

	/**
	 * Save an object. If the object doesn't exist, it is created. If the
	 * object does exist, some save operations may be disallowed. For example, saving a user's object
	 * over someone elses object won't work by default.
	 * @param dContext context of the user performing the save operation
	 * @param mobj object to be saved
	 * @param shadowPath shadow location path
	 */
	public void saveObject(DashboardContext dContext, MutableShadowableObject mobj, String shadowPath) throws ShadowObjectException;
	
	/**
	 * Delete an object from the shadow location.
	 * @param dContext context of the user.
	 * @param obj the shadowable object
	 * @param deletePath path of the object to delete
	 */
	public void deleteObject(DashboardContext dContext, ShadowableObject obj, String deletePath) throws ShadowObjectException;
}
