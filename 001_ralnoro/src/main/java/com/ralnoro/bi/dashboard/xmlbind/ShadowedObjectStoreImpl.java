package com.ralnoro.bi.dashboard.xmlbind;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Guards a LocalStore with per-object shadows from the bridge. Every read, create, update and
 * delete is checked against the shadow's authorization for the request's context.
 */
public class ShadowedObjectStoreImpl implements ShadowedObjectStore {                   
	private ShadowObjectBridge bridge = null;
	private String shadowContainerPath = null;
	private LocalStore localStore = null;
	private String adminGroupName = null;

	/** Construct a new shadowed store based on the path list.
	 * @param shadowBridge The shadow object bridge.
	 * @param localStore The localStore for retrieving objects.
	 * @param containerPath The shadow path to the objects in the store.
	 * @param adminGroupName The admin group that owns the objects, may be null.
	 * @param resetShadows If true, will reset all shadows.
	 * @throws ShadowObjectException If no localStore is provided, will fail.
	 */
	public ShadowedObjectStoreImpl(ShadowObjectBridge shadowBridge, LocalStore localStore, 
			String containerPath, String adminGroupName, 
			boolean resetShadows) throws ShadowObjectException {
		super();
		this.bridge = shadowBridge;
		this.shadowContainerPath = containerPath;
		this.localStore = localStore;
		this.adminGroupName = adminGroupName;
		if (this.localStore == null) {
			throw new ShadowObjectException("Can't create ShadowedObjectStore with " +
					"null localStore");
		}
		// Stays null when there is no admin group, and is handed to the bridge as is.
		List owner = null;
		if (adminGroupName != null) {
			owner = new ArrayList();
			owner.add(adminGroupName);
		}
		// Without a reset, shadows are not built here. Each object is joined to its shadow on
		// first access instead.
		if (resetShadows) {			
			shadowBridge.syncObjectsToShadowRepository(localStore.getObjects(), 
					containerPath, localStore, owner);
		}
	}
	
	/** Returns true if the user is autorized to create in the current shadow container.
	 * @param ctx The DashboardContext requesting creation.
	 * @return true if the user is allowed to create items in the underlying container.
	 */
	public boolean isCreateAuthorized(DashboardContext ctx) {
		boolean result = false;
		try {
			// Any failure, including a missing container shadow, counts as not authorized rather
			// than propagating.
			ObjectShadow obj = getContainerObjectShadow();
			result = obj.isCreateAuthorized(ctx);
		} catch(Exception e) {
			Logger.debug(this, "Exception isCreateAuthorized: " + e.getMessage());
			Logger.log(this, e);
			result = false;			
		}
		return result;
	}
	
	/** Returns the container object shadow for all the objects in this store.
	 * @return The ObjectShadow for the container.
	 * @throws ShadowObjectException If there is a problem accessing the shadow/
	 */
	public ObjectShadow getContainerObjectShadow() throws ShadowObjectException {		
		return bridge.getObjectShadowByPath(shadowContainerPath);
	}

	/** Returns a shadowable object for the given path, after checking read authorization
	 * for the user of the context.  If the object is requested for edit and the user
	 * isn't allowed to write it, this is only logged and the object is still returned.
	 * @param ctx the DashboardContext of the request
	 * @param path The path of the object in the store.
	 * @param toEdit If true, the object is fetched for edit.
	 * @return The object or null if the object doesn't exist or read isn't allowed.
	 */			
	public ShadowableObject getObjectByPath(DashboardContext ctx, String path, 
			boolean toEdit) 
	throws ShadowObjectException {
		Object o = null;
		if (ctx == null) {
			return null;
		}
		try {
			// Load failures are logged and treated like a missing object, so the caller gets null
			// rather than an exception.
			o = localStore.getObjectByPath(path, toEdit);
		} 
		catch(Exception e) {
			Logger.debug(this, "Exception getting object: " + path + ": " + e.getMessage());
			Logger.log(this, e);
		}
		if (o == null) {
			return null;
		}
		// check to see if the object implements MutableShadowableObject
		if (!(o instanceof MutableShadowableObject)) {
			Logger.debug(this, "Tried to get object: " + path + " but isn't instance of " +
					"MutableShadowableObject");
			return null;
		}
		MutableShadowableObject sObj = (MutableShadowableObject) o;
		// lazily join the object to its shadow		
		lazyJoinShadowToLocalObject(sObj);
		ObjectShadow objShadow = sObj.getObjectShadow();
		if (objShadow == null) {
			Logger.debug(this, "No shadow for: " + path + " shadowKey:" + 
					sObj.getShadowKey());
			return null;
		}
		if (!objShadow.isReadAuthorized(ctx)) {
			Logger.debug(this, "Read not authorized for: " + path + " shadowKey:" + 
					sObj.getShadowKey());
			return null;
		}
		if (!toEdit) {
			return sObj;
		}
		// A refused edit is only logged here. saveObject repeats the write check before anything
		// is stored.
		if (toEdit) {
			// check that you can write
			if (!objShadow.isWriteAuthorized(ctx)) {
				Logger.debug(this, "Edit not authorized for: " + path + " shadowKey:" + 
						sObj.getShadowKey());
			}
		}
		return sObj;
	}

	/** Returns a list of objects in the store that userid is authorized to see.
	 * @param ctx The DashboardContext.
	 * @param toEdit If true, will get the object for edit and lock the object.
	 * @return The list of shadowable objects in this store.
	 * @throws ShadowObjectException If there is a problem access either the local stroe,
	 * shadow/bridge, or determining authorization.
	 */
	public java.util.List getObjects(DashboardContext ctx, boolean toEdit) 
	throws ShadowObjectException {
		java.util.ArrayList objs = new java.util.ArrayList();
		try {
			// Each path goes through getObjectByPath, so unreadable objects are silently left out.
			// Any exception aborts the whole list.
			List paths = localStore.getObjectPaths();			
			if (paths == null) {
				return objs;
			}
			Iterator pathsItor = paths.iterator();
			while (pathsItor.hasNext()) {
				String path = (String) pathsItor.next();
				ShadowableObject obj = getObjectByPath(ctx, path, toEdit);
				if (obj != null) {
					objs.add(obj);
				}
			} 
		} catch(Exception e) {
			throw new ShadowObjectException("ShadowObjectException: " + e.getMessage(), e);					
		} 
		return objs;
	}

	/** Saves the given object to the store, creating the object shadow if necessary.
	 * @param ctx The DashboardContext of the request
	 * @param sObj The object to save.
	 * @param path The path to save the object in the store.
	 * @throws ShadowObjectException If the user doesn't have authorization 
	 * or there is some other problem.
	 */
	public void saveObject(DashboardContext ctx, MutableShadowableObject sObj, String path) 
	throws ShadowObjectException {		
		// Authorization failures are rethrown as they are, keeping their localized message. Every
		// other failure is wrapped.
		boolean isAuthError = false;
		try {
			UserContextInterface uc = ctx.getUserContext();
			if (sObj == null) {
				throw new ShadowObjectException("Can't save null object");
			}
			if (uc == null) {
				throw new ShadowObjectException("Can't save: " + sObj.getName() + " " +
						"because UserContext is null");
			}
			boolean createObject = false;
			// An empty path falls back to the default location built from the object's id.
			if ((path == null) || (path.length() == 0)) {
				path = localStore.makeObjectPathFromDefaults(sObj.getId());
			} 
			ShadowableObject curObj = null;
			// This plain cached read only decides between create and update. It does not take an
			// edit lock.
			Object curLocal = localStore.getObjectByPath(path, false);
			if (curLocal instanceof MutableShadowableObject) {
				lazyJoinShadowToLocalObject((MutableShadowableObject) curLocal);
				// A local file with no shadow is handled as a create, so create authorization is
				// required.
				if (((MutableShadowableObject) curLocal).getObjectShadow() != null) {
					curObj = (MutableShadowableObject) curLocal;
				}
			}
			ObjectShadow shadow = null;
			if (curObj == null) {
				if (!this.isCreateAuthorized(ctx)) {
					isAuthError = true;
					String msgStr = RB.formatString("ItemCreateError.txt",
							ctx.getLocale(), sObj.getName(), ctx.getUserId(), 
							this.shadowContainerPath);
					throw new ShadowObjectException(msgStr);
				} else {
					// CREATE, so synch with shadow list; the creating user
					// becomes an owner of the object.
					createObject = true;					
					// Owners are the creating user's person followed by the store's admin group.
					shadow = bridge.syncShadowForObject(shadowContainerPath, 
							sObj, localStore, 
							getObjectOwners(sObj, uc));
				}
			} else {
				// > UPDATE, so check authorization
				shadow = curObj.getObjectShadow();
				// Without write permission the existing shadow is kept, and the check below then
				// throws.
				if (shadow.isWriteAuthorized(ctx)) {
					// re-synch the shadow without changing owners
					shadow = bridge.syncShadowForObject(shadowContainerPath, 
							sObj, localStore, null);
				}
			}
			if (shadow == null) {
				throw new ShadowObjectException("No shadow could be synched for: " + 
						sObj.getName());
			} else if (!createObject) {
				if (!shadow.isWriteAuthorized(ctx)) {
					isAuthError = true;
					String msgStr = RB.formatString("ItemEditAuthorizationError.txt", 
							ctx.getLocale(), sObj.getName(), ctx.getUserId());
					throw new ShadowObjectException(msgStr);
				}
			} 
			// The shadow is synced before the file is written.
			localStore.saveObject(sObj, path);
		} // end try (getting authorization and saving)
		catch(Exception e) {
			if ((isAuthError) && (e instanceof ShadowObjectException)) {
				// if the problem was authorization, just rethrow the error. 
				Logger.error(this, e.getMessage());
				throw (ShadowObjectException) e; 
			} else {
				Logger.log(this, e);
				throw new ShadowObjectException("ShadowObjectException: " + e.getMessage(), 
						e);
			}
		} 
	} // end save object

	/** Deletes the object in the store.
	 * @param ctx The DashboardContext.
	 * @param sObj The object to delete from the store.
	 * @param path The path to delete in the store.
	 * @throws ShadowObjectException If the authorization fails or there's some problem.
	 */
	public void deleteObject(DashboardContext ctx, ShadowableObject sObj, String path) 
	throws ShadowObjectException {
		UserContextInterface uc = ctx.getUserContext();
		if (sObj == null) {
			throw new ShadowObjectException("Can't delete null object");
		}
		if (uc == null) {
			throw new ShadowObjectException("Can't delete object with null UserContext");
		}
		try {
			ObjectShadow objShadow = sObj.getObjectShadow();
			if (!objShadow.isDeleteAuthorized(ctx)) {
				String msgStr = RB.formatString("ItemDeleteAuthorizationError.txt", 
						ctx.getLocale(), sObj.getName(), ctx.getUserId());
				throw new ShadowObjectException(msgStr);
			}
			// The file is renamed to an inactive copy, not removed, before the shadow is deleted.
			localStore.deactivateFile(path);
			bridge.deleteObjectShadow(sObj);		
		} catch(Exception e) {
			throw new ShadowObjectException("Exception deleting object: " + e.getMessage());
		}
	}
		
	private ObjectShadow getObjectShadowFromBridge(ShadowableObject sObj) 
		throws ShadowObjectException {
		// A null shadow here makes getObjectByPath treat the object as not found.
		if (bridge == null) {
			return null;
		} else {
			return bridge.getObjectShadow(sObj);
		}
	}

	private List getObjectOwners(ShadowableObject sObj, UserContextInterface uc) 
		throws RemoteException {
		ArrayList list = new ArrayList();
		if (uc != null) {
			list.add(uc.getPerson());
		}
		list.add(adminGroupName);
		return list;
	}

	/** Lazy joins the mutable object to its shadow.  This allows the shadow infrastructure
	 * to manage objects that are referenced in local store, without the alternative of 
	 * creating all shadows during every ShadowedObjectStore construction time. 
	 * @param sObj the object to join to its shadow.
	 */
	private void lazyJoinShadowToLocalObject(MutableShadowableObject sObj) 
	throws ShadowObjectException {
		// The bridge is only asked when no shadow is attached. An attached shadow is never
		// refreshed here.
		if (sObj == null) {
			return;
		}
		ObjectShadow objShadow = sObj.getObjectShadow();
		if (objShadow == null) {
			objShadow = getObjectShadowFromBridge(sObj);
			sObj.setObjectShadow(objShadow);
		}
	}
}
