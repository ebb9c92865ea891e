package com.ralnoro.bi.dashboard.persistence;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.config.ClassesMap;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.xmlbind.Persistor;

import java.util.List;

/**
 * Storage contract for dashboard objects; every lookup takes the caller's DashboardContext, so
 * results and rights depend on the user.
 */
public interface LocalStore {

	/**
	 * Comparison used by searchObjects; each comment gives the operator text it maps to, and
	 * COMPOSITE groups other terms in parentheses.
	 */
	public static enum SEARCH_OPERATOR {
		EQ,			// "="
		NE,			// "<>"
		LT,			// "<"
		LE,			// "<="
		GT,			// ">"
		GE,			// ">="
		STARTSWITH,	// "STARTSWITH"
		CONTAIN,	// "CONTAIN"
		COMPOSITE 	// "( )"
	};

	/**
	 * Selects what searchObjects compares against: the object name or a property.
	 */
	public static enum SEARCH_CRITERIA {
		NAME,		// "Name"
		PROPERTY
	};

	// retrieve only
	public Persistor getPersistor(); // retrieve only
	/**
	 * Sets the class the store reads and writes when no ClassesMap decides it per location.
	 */
	public void setObjectClass(Class<?> objClass);
	// setup
	public void init() throws Exception;
	/**
	 * Replaces the no-argument setup when a ClassesMap is at hand.
	 */
	public void init(ClassesMap classesMap) throws Exception; // override

	// attribute convenience
	public long getCurrentTimestamp(DashboardContext ctx, 
			ObjectLocation objectLocation);

	// list object(s)
	/**
	 * Get objects.
	 * 
	 * @param ctx the assumed context.
	 * @return the objects found
	 * @throws LocalStoreException
	 */
	List<?> getObjects(DashboardContext ctx) throws LocalStoreException;

	/**
	 * List objects, choose showing inactive (soft deleted) objects or not.
	 * @param ctx
	 * @param inactive <code>true</code> to show deactivated objects, <code>false</code> otherwise.
	 * @return the objects found
	 * @throws LocalStoreException
	 */
	List<?> getObjects(DashboardContext ctx, boolean inactive) throws LocalStoreException;
	// compound search operations
	List<?> getObjects(DashboardContext ctx, String searchPath) throws LocalStoreException;
	/**
	 * Same search by path, with inactive = true also returning soft-deleted objects.
	 */
	List<?> getObjects(DashboardContext ctx, String searchPath, boolean inactive) throws LocalStoreException;
	/**
	 * Matches searchString against the chosen criteria using searchOp.
	 */
	List<?> searchObjects(DashboardContext ctx, 
			String searchString, 
			SEARCH_OPERATOR searchOp, 
			SEARCH_CRITERIA searchCriteria) throws LocalStoreException;
	/**
	 * Deletes all objects matched by the path; it reports no failure through LocalStoreException.
	 */
	void deleteObjects(DashboardContext ctx, String searchPath);
	//  get object operations
	Object getObject(DashboardContext ctx, ObjectLocation objectLocation) throws LocalStoreException;
	/**
	 * The inactive flag in the overloads below works as in getObjects: true also finds
	 * soft-deleted objects.
	 */
	Object getObject(DashboardContext ctx, String objectPath) throws LocalStoreException;
	Object getObject(DashboardContext ctx, ObjectLocation objectLocation, boolean inactive) throws LocalStoreException;
	Object getObject(DashboardContext ctx, String objectPath, boolean inactive) throws LocalStoreException;
	/**
	 * Fetches only the named properties, typed as propertyType, rather than the full object.
	 */
	Object getObject(DashboardContext ctx, 
			ObjectLocation objectLocation,
			String[] properties,
			Class<?> propertyType) throws LocalStoreException;

	// persistence of objects
	public Object saveObject(DashboardContext ctx, Object object) throws LocalStoreException;
	/**
	 * The location or path overloads save the object to a given place rather than to the one it
	 * already has.
	 */
	public Object saveObject(DashboardContext ctx, Object object, ObjectLocation objectLocation) throws LocalStoreException;
	public Object saveObject(DashboardContext ctx, Object object, String objectPath) throws LocalStoreException;
	public void deleteObject(DashboardContext ctx, Object object) throws LocalStoreException;
	/**
	 * Soft delete: a deactivated object is still returned by the lookups that pass inactive =
	 * true.
	 */
	public void deactivateFile(DashboardContext ctx, Object object) throws LocalStoreException;

	/**
	 * Determines if the current user can create objects.
	 * @param ctx
	 * @return true if current user can create
	 * @throws LocalStoreException
	 */
	public boolean isCreateAuthorized(DashboardContext ctx) throws LocalStoreException;

	/**
	 * Path used when the caller supplies none.
	 */
	public String getDefaultPath();

	/**
	 * @param ctx
	 * @param defaultPath
	 */
	public String[] getFolderItems(DashboardContext ctx, String defaultPath);

	/**
	 * Class to use for the object at this location.
	 */
	public Class<?> getObjectClass(ObjectLocation objectLocation);
}
