package com.ralnoro.bi.dashboard.xmlbind;

import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.model.IndicatorModelConfig;
import com.ralnoro.bi.dashboard.range.RangeDefinition;
import com.ralnoro.metadata.remote.PrimaryType;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.AccessControlEntryInterface;
import com.ralnoro.services.information.metadata.FileInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.security.Permission;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.services.util.XMLUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Bridges dashboard objects to their metadata shadows. Shadows are cached by key and never evicted
 * here, and the timeToLive value is only handed to each ObjectShadowImpl.
 */
public class ShadowObjectBridgeImpl implements ShadowObjectBridge {

	// name of the repository
	private String repositoryName = null;
	
	// persist objects from this repository
	private RepositoryInterface repos;
	
	// cache the shadow objects for performance
	private Hashtable objShadowCache = new Hashtable();
	
	// time to live for objects in the shadow cache
	// after this time, the object stored in cache is considered 
	// "stale" and the shadow object will re-fetch the data. 
	// default value is 2 minutes
	private long timeToLive = 120000L;
	
	/**
	 * Group names given to init, each list holding one entry. They get owner or read rights on
	 * folders created or moved by this bridge.
	 */
	private List defaultOwners;
	private List defaultUsers;

	private UserContextInterface adminUC = null;
	private UserServiceInterface userService;
	
	/**
	 * Must be set before init, since init asks this context for the repository and every new
	 * shadow is built with it.
	 */
	public void setAdminUC(UserContextInterface auc) {
		adminUC = auc;
	}
	
	public void setUserService(UserServiceInterface usi) {
		userService = usi;
	}
	// --------------------------------------------------------------
	// ShadowObjectBridge Interface implementation
	// --------------------------------------------------------------
		
	/**
	 * Obtain the shadow object for a shadowable object
	 * @param sObj the shadowable object
	 * @return an object shadow
	 */
	public ObjectShadow getObjectShadow(ShadowableObject sObj) {
		// Any failure, including a missing repository, is logged at debug and turned into null, so
		// callers cannot tell "not shadowed" from "lookup failed".
		try {
			
			// if there's no shadowable object, there's no shadow
			if (sObj == null) return null;
			
			// get the shadow key, if there isn't one, the object isn't shadowed.
			String key = sObj.getShadowKey();
			if (key == null) return null;

			// A cache hit is returned without re-fetching, so a shadow whose metadata was deleted
			// after caching is still returned here.
			ObjectShadow objShadow = getObjectShadowFromCache(key);
			if (objShadow != null) {
				return objShadow;
			}
			
			// fetch object data using the shadow key
			MetadataInterface mI = repos.fetch(key);
			// Deleted metadata counts as no shadow, and nothing is cached for it.
			if (mI == null || mI.isDeleted()) {
				return null;
			}
			
			// create the shadow object for the metadata object.
			objShadow = new ObjectShadowImpl(mI, adminUC, timeToLive);
			cacheObjectShadow(key, objShadow);
			return objShadow;
			
		} catch (Exception e) {
			Logger.debug(this, "Could not fetch object from metadata using existing key value: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Retrieve this object shadow from the cache if it exists
	 * @param key the fetch key
	 * @return a cached object
	 */
	private ObjectShadow getObjectShadowFromCache(String key) {
		ObjectShadow objShadow = (ObjectShadow) objShadowCache.get(key);
		return objShadow;
	}
	
	/**
	 * Cache the object
	 * @param key
	 * @param objShadow
	 */
	private void cacheObjectShadow(String key, ObjectShadow objShadow) {
		objShadowCache.put(key, objShadow);
	}
	
	
	/**
	 * Get an object shadow for a given metadata path (including the object id)
	 * @param path the path to the object
	 * @return ObjectShadow for the path location
	 * @throws ShadowObjectException
	 */
	public ObjectShadow getObjectShadowByPath(String path) throws ShadowObjectException {
		
		try {
			if (path == null) {
				Logger.debug(this, "Can't getObjectByPath. path is null");
				return null;
			}

			// userService is not used further in this method, but a missing one still makes every
			// path lookup return null.
			if (userService == null) {
				Logger.debug(this, "Can't getObjectByPath. userService is null");
				return null;
			}

			if (repos == null) {
				Logger.debug(this, "Can't getObjectByPath. Repository: " + repositoryName + " is null");
				return null;
			}

			// tokenize the path using / as a delimiter
			String[] tokens = path.split("/", 0);
			// split with limit 0 drops trailing empty strings, so "a/b/" gives ["a","b"]. A
			// leading "/" gives an empty first token, which the loop skips.
			if (tokens == null || tokens.length == 0) {
				// is this an error condition?
				return null;
			}
			
			// step through the tokens
			FolderInterface parentFolder = null;
			MetadataInterface leaf = null;


			for (int i = 0; i < tokens.length; i++) {

				String token = tokens[i];
				if (token.length() == 0) {
					// empty path segment, skip it
					continue;
				}

				MetadataInterface mI = null;
				if (parentFolder == null) {
					// Until a folder is found, each token is looked up as a root folder only.
					// Items are searched only once a parent folder exists.
					mI = (MetadataInterface) repos.getRootFolder(token);
				} else {
					mI = (MetadataInterface) parentFolder.getSubfolder(token);
				}
				if (mI == null && parentFolder != null) {
					mI = (MetadataInterface) parentFolder.getItem(token);
				}
				// Any missing segment makes the whole path resolve to null, not an error.
				if (mI == null) {
					// is this an error condition?
					return null;
				}

				// error: must be only one object at the leaf
				if (mI != null && leaf != null) {
					// A non-folder object may only be the last segment. Anything after it, folder
					// or item, is rejected.
					throw new ShadowObjectException("Exception in getObjectByPath. Path: " + path + " has more than one leaf (non-folder) object");
				}

				// have we found a folder or the leaf object?
				if (mI instanceof FolderInterface) {
					// A folder found after the leaf never gets here, because the check above
					// throws first.
					parentFolder = (FolderInterface) mI;
				} else {
					leaf = mI;
				}
			}

			// get the leaf object, if it doesn't exist, use the parent folder if it exists
			if (leaf != null) {
				// Path lookups always build a fresh shadow and replace any cached entry for the
				// key, so a path lookup refreshes the cache.
				String key = leaf.getEntityKey();
				ObjectShadow objShadow = null;
				objShadow = new ObjectShadowImpl(leaf, adminUC, timeToLive);
				objShadowCache.put(key, objShadow);
				return objShadow;
			}
			
			// this is a folder path (or folder tuple...)
			// has the last portion of the path been deleted?
			// "/test/folder1/folder2-first/folder2-second" where folder2-second is active but folder2-first is deleted
			// what do we have to do about this? in the example above, is "/test/folder1/folder2-second" valid? or not?
			// for now, we can claim that returning the valid object might be ok.
			// otherwise, if the leaf (current parent) was invalid, we wouldn't even be here.
			// the shadow object getMetadata() and update() methods should throw an exception on invalid object reads/updates.
			if (parentFolder == null) {
				return null;
			}
			String key = parentFolder.getEntityKey();
			ObjectShadow objShadow = null;
			objShadow = new ObjectShadowImpl(parentFolder, adminUC, timeToLive);
			objShadowCache.put(key, objShadow);
			return objShadow;

		} catch (Exception e) {
			
			Logger.log(this, e);
			// The null checks above return null, but lookup failures arrive here and are rethrown
			// wrapped.
			throw new ShadowObjectException("Exception in getObjectShadowByPath: " + e.getMessage(), e);
		}
	}
	
		
	/**
	 * Initialize this bridge impl
	 * @param props properties to configure the bridge
	 * @throws ShadowObjectException
	 */
	public void init(Properties props, String adminGroupName, String userGroupName) throws ShadowObjectException {
		// adminUC must already be set, or the null access is caught and reported only as a generic
		// init failure.
		try {
			repositoryName = props.getProperty("Repository");
	
			// fetch the repository
			repos = adminUC.getRepository(repositoryName);
	
			// create the list of default owners (for permissions)
			defaultOwners = new ArrayList(1);
			defaultOwners.add(adminGroupName);
	
			// create the list of default users (for permissions)
			defaultUsers = new ArrayList(1);
			defaultUsers.add(userGroupName);
			
		} catch (Exception e) {
			Logger.error(this, "Could not init ShadowObjectBridgeImpl.");
			throw new ShadowObjectException("Could not init ShadowObjectBridgeImpl.");
		}
	}

	
	/**
	 * Create a shadow tree based on the path passed
	 * @param path creates a hierarchical tree based on nodes in the path
	 * @throws ShadowObjectException
	 */
	public void makeShadowTree(String path) throws ShadowObjectException {

		try {
			
			// is there an object at the path?
			ObjectShadow shadow = getObjectShadowByPath(path);
			
			// yes, the tree exists, we don't need to create anything...
			if (shadow != null) {
				return;
			}
			
			// A leading "/" makes tokens[0] empty, and the root lookup below then runs on an empty
			// name. Paths here are expected to start with the root folder name.
			String[] tokens = path.split("/", 0);
			if (tokens == null || tokens.length == 0) {

				// is this an error condition? in general,
				// the path should be completely valid at this point
				return;
			}

			FolderInterface parent = null;
			MetadataInterface curNode = null;

			// fetch the top node
			parent = repos.getRootFolder(tokens[0]);
			
			// Only subfolders are created, never the root, so a missing root is fatal.
			if (parent == null) {
				throw new ShadowObjectException("Can't make shadow tree because root tree: " + tokens[0] + " doesn't exist.");
			}
			
			for (int i = 1; i < tokens.length; i++) {

				String token = tokens[i];
				if (token.length() == 0) {
					// empty path segment, skip it
					continue;
				}

				curNode = parent.getSubfolder(token);
				// Only a folder may continue the path. An item with this name is reported as an
				// error rather than replaced.
				if (curNode != null && !(curNode instanceof FolderInterface)) {
					throw new ShadowObjectException("Couldn't make tree for path: " + path + " because " + token + " isn't a tree");
				}
				
				if (curNode != null) {

					// get this tree
					parent = (FolderInterface) curNode;
				} else {

					// we need to create this node
					addChildTree(parent, token);

					// get this new tree
					parent = parent.getSubfolder(token);
				}
			}
		} catch (Exception e) {
			throw new ShadowObjectException("Exception in makeShadowTree: " + e.getMessage(), e);
		}
	}

	
	/**
	 * Determine is a metadata folder (tree) is empty at a given metadata path
	 * @param path the path to the folder
	 * @return true if the folder is empty
	 * @throws ShadowObjectException
	 */
	public boolean isShadowTreeEmpty(String path) throws ShadowObjectException {

		// is there a tree at the path?
		ObjectShadow shadow = getObjectShadowByPath(path);
		
		// A missing path is an error here, unlike getObjectShadowByPath, which just returns null.
		if (shadow == null) {
			throw new ShadowObjectException("Could not find tree object for path: " + path);
		}
		MetadataInterface mI = shadow.getMetadata();
		if (mI instanceof FolderInterface) {
			FolderInterface fI = (FolderInterface) mI;
			try {
				List items = fI.getItems();
				// A null item list counts as empty.
				if (items == null || items.isEmpty()) {
					return true;
				}
				return false;
			} catch (Exception e) {
				throw new ShadowObjectException("Metadata error retrieving items for path: " + path + " error: " + e.getMessage());
			}
		} else {
			throw new ShadowObjectException("Path object is not a tree or folder object: " + path);
		}
	}
	

	/**
	 * Sync the shadow object to the underlying source 
	 * make sure this object exists in the shadow repository.
	 * @param parentPath path to the container object (tree)
	 * @param obj object that might not have shadow representation
	 * @param localStore local store, reference needed by the shadow to sync back to xml template location
	 * @param owners identities to be granted owner permissions on a newly created shadow
	 */
	public ObjectShadow syncShadowForObject(String parentPath, MutableShadowableObject obj, LocalStore localStore, List owners) throws ShadowObjectException {

		try {
			if (obj == null) {
				throw new ShadowObjectException("Can't shadow a null object");
			}
			
			// gotta shadow-object...
			ObjectShadow shadow = getObjectShadow(obj);
			
			// actually, we found the object in the metadata repository
			// so - no need to create it. However, we need to verify that 
			// the object exists in the shadow repository in the proper path. 
			// if not, we fix the shadow. We will change its name if necessary.
			if (shadow != null) {
				Logger.debug(this, "Shadow already exists with key: " + shadow.getShadowKey() + 
						", just checking shadow name");

				// Check the location of this object.
				String shadowParentPath = shadow.getParentPath("System");
				// A shadow with no parent path under "System" counts as misplaced. The empty
				// folder at parentPath is deleted and the shadow's own folder is attached under
				// that folder's parent in its place.
				if (shadowParentPath == null && parentPath != null) {
					try {
						// This only runs when the target folder is empty, so deleting it loses no
						// items. Otherwise only a warning is logged.
						if (isShadowTreeEmpty(parentPath)){
							MetadataInterface mI = shadow.getMetadata();
							FolderInterface existingObjectFolder = mI.getParent();
							ObjectShadow parentPathFolder = getObjectShadowByPath(parentPath);
							FolderInterface newObjectFolder = (FolderInterface)parentPathFolder.getMetadata();
							FolderInterface releaseParent = newObjectFolder.getParent();
							String newOFName = newObjectFolder.getName(); 
							String newOFKey = newObjectFolder.getEntityKey();
														
							Logger.debug(this, "About to Delete Folder Name: " + newOFName +
									" EntityKey: " + newOFKey);
							// The folder is deleted before the existing folder is added to its
							// parent, which frees that location first.
							newObjectFolder.delete();
							releaseParent.addChild(existingObjectFolder);

							addOwnerPermissions(existingObjectFolder, defaultOwners);
							addUserPermissions(existingObjectFolder, defaultUsers);

							PrimaryType someTypeofParent = (PrimaryType) releaseParent.getRepositoryEntity();
							PrimaryType someTypeofChild = (PrimaryType) existingObjectFolder.getRepositoryEntity();
							// The moved folder copies its new parent's usage version and public
							// type, so it matches its siblings.
							someTypeofChild.setUsageVersion(someTypeofParent.getUsageVersion());
							someTypeofChild.setPublicType(someTypeofParent.getPublicType());
							releaseParent.update();
						} else {
							Logger.warn(this, "Multiple Folders exist containing secured objects of type: " + parentPath);
						}
					} catch (Exception e) {
						// Failures while relocating are only logged, so the name sync below still
						// runs.
						Logger.error(this, e.getMessage());				
					}
				}
				String shadowName = shadow.getName();

				// update the name of the shadow with the ID from the local store (dash xml)
				String localName = XMLUtil.normalize(obj.getId());
				String shadowDescription = shadow.getDescription();

				// update the shadow description to match the local description
				String localDescription = XMLUtil.normalize(obj.getName());
				
				PrimaryType someType = (PrimaryType)shadow.getMetadata().getRepositoryEntity();
				
				String publicType = someType.getPublicType();
				String localPublicType = getPublicType(obj);

				// Descriptions are cut to 200 characters, the same limit used at creation.
				// Comparing the cut value keeps long names from triggering an update on every
				// sync.
				if (localDescription.length() > 200) {
					localDescription = localDescription.substring(0,200);
				}

				if (!localName.equals(shadowName) ||
						!localDescription.equals(shadowDescription) ||
						!localPublicType.equals(publicType)) {
					updateShadowName(shadow, localName, localDescription, localPublicType);
				}
				// The shadow is fetched again by key so the result comes from the cache, not from
				// the shadow held above.
				return getObjectShadow(obj);
			}

			// obj is not already bound to a shadow.
			// assuming no key mangling, we should have a shadow object based on the path + id passed
			String objPath = parentPath + "/" + obj.getId();
			shadow = getObjectShadowByPath(objPath);
			if (shadow != null) {

				// shadow exists with the proper name. So, technically, this is a new object 
				// for the localStore (not bound), but exists in shadow repository
				Logger.debug(this, "Shadow already exists at: " + objPath + ", just checking shadow key");
				
				// just update the object to the shadow obj it found
				obj.setObjectShadow(shadow);
				String shadowKey = shadow.getShadowKey();
				String objShadowKey = obj.getShadowKey();
				// The object is saved locally only when its stored key differs, so a repeated sync
				// with no changes writes nothing.
				if (!shadowKey.equals(objShadowKey)) {
					obj.setShadowKey(shadowKey);
					localStore.saveObject(obj, obj.getPath());
				}
				return shadow;
			}

			// the shadow object must now be added to the shadow repository in the correct location
			// get the parent path
			ObjectShadow shadowParent = getObjectShadowByPath(parentPath);
			if (shadowParent == null) {
				throw new ShadowObjectException("Shadow parent couldn't be found at path: " + parentPath);
			}

			String shadowName = XMLUtil.normalize(obj.getId());

			// create a description for the shadow object
			String shadowDescription = XMLUtil.normalize(obj.getName());
			// A null name becomes an empty description rather than failing the length check below.
			shadowDescription = shadowDescription == null ? "" : shadowDescription;

			if (shadowDescription.length() > 200) {
				shadowDescription = shadowDescription.substring(0,200);
			}
			
			FolderInterface parentMI = (FolderInterface) shadowParent.getMetadata();
			
			FileInterface dashboardObject = (FileInterface) parentMI.addNewItem(shadowName, "File");
			dashboardObject.setDescription(shadowDescription);
			PrimaryType someType = (PrimaryType)dashboardObject.getRepositoryEntity();
			someType.setPublicType(getPublicType(obj));
			// The new item is updated once before permissions are added and again after, so the
			// grants apply to an object already stored.
			dashboardObject.update();
			
			addOwnerPermissions(dashboardObject, owners);
			dashboardObject.update();

			// retrieve the new object
			shadow = getObjectShadowByPath(objPath);
			
			if (shadow == null) {
				throw new ShadowObjectException("Creation of object shadow at: " + objPath + " failed.");
			}

			// Check the location of this object.
			shadow.getParentPath("System");
			
			// get the shadow key of the new object
			String shadowKey = shadow.getShadowKey();
			
			// bind the new shadow to the object
			obj.setObjectShadow(shadow);
			// Passing null as the save path leaves the choice of location to the local store.
			obj.setShadowKey(shadowKey);
			
			// saves obj to the local store
			localStore.saveObject(obj, null);

			return shadow;
			
		} catch (Exception e) {
			Logger.log(this,e);
			throw new ShadowObjectException("Exception in makeShadowForObject: " + e.getMessage(),e);
		}
	}

	
	/**
	 * Delete the shadow object for the shadowable object passed
	 * @param sObj shadowable object to have its shadow deleted
	 * @throws ShadowObjectException
	 */
	public void deleteObjectShadow(ShadowableObject sObj) throws ShadowObjectException {
		
		if (sObj == null) {
			throw new ShadowObjectException("Can't delete null object");
		}
		
		try {
			ObjectShadow shadow = sObj.getObjectShadow();
			// A null shadow fails here and is reported as a delete error.
			MetadataInterface mI = shadow.getMetadata();
			if (mI == null) {
				return;
			}
			List aces = mI.getAccessControls();
			AccessControlEntryInterface ace;
			for (int i = 0; aces != null && i < aces.size(); i++) {
				ace = (AccessControlEntryInterface) aces.get(i);
				List associationList = ace.getIdentities();
				// Only entries naming exactly one identity are deleted before the object itself is
				// deleted.
				if (associationList != null && associationList.size() == 1) {
					ace.delete();
				}
			}
			mI.delete();
			mI.update();
		} catch (Exception e) {
			Logger.log(this, e);
			throw new ShadowObjectException("Can't delete object: " + e.getMessage(), e);
		}
	}

	/**
	 * Each object is synced on its own, so one failure is logged and skipped without stopping the
	 * rest.
	 */
	public void syncObjectsToShadowRepository(List objs, String shadowParentPath, LocalStore localStore, List owners) {
		if (objs == null) {
			return;
		}
		Iterator itor = objs.iterator();
		while (itor.hasNext()) {
			MutableShadowableObject obj = (MutableShadowableObject)itor.next();
			try {
				syncShadowForObject(shadowParentPath, obj, localStore, owners);
			} catch (Exception e) {
				// The sync error message is logged at debug, and the full exception is logged
				// right after it.
				Logger.debug(this, "Shadow sync failed for: " + obj.getName() + ": " + e.getMessage());
				Logger.log(this, e);
			}
		}
	}

	
	// --------------------------------------------------------------
	// Helper methods
	// --------------------------------------------------------------
	

	/**
	 * update the shadow information
	 * @param shadow the object to update
	 * @param name new name to be set in the shadow
	 * @throws Exception if there is an error setting the name
	 */
	private void updateShadowName(ObjectShadow shadow, String name, String description, String publicType) throws Exception {
		
		if (shadow == null) {
			return;
		}
		
		// name, description and public type are written in one update.
		MetadataInterface mi = shadow.getMetadata();
		mi.setName(name);
		mi.setDescription(description);
		PrimaryType someType = (PrimaryType)mi.getRepositoryEntity();
		someType.setPublicType(publicType);
		mi.update();
	}
	

	/**
	 * This method parses the entityKey for the joma id of the parent folder.
	 * The joma id is the part of the entity key following "id=".
	 * 
	 * @param key entityKey returned by sas meta data call
	 * @return joma id of indicated parent
	 */
	private String makeJomaIdFromEntityKey(String key) {
		if (key == null) return null;
		int idPos = key.indexOf("id=");
		// The id is everything after the first "id=". For example "x?id=A1" gives "A1". An "id="
		// at the very end gives null.
		int startPos = idPos < 0 ? -1 : idPos + 3;
		if (startPos < 0 || startPos >= key.length()) {
			Logger.log(this, Logger.LOG_LEVEL_ERROR, "Couldn't make Joma Id from: " + key);
			return null;
		}
		return key.substring(startPos, key.length());
	}
	
	/**
	 * Create a shadow tree object as a child of the parent passed
	 * @param parent the parent tree node object to create a new child
	 * @param childName name for the new child node
	 * @return metadata object for the child
	 * @throws ShadowObjectException if its unable to create the tree object
	 */
	private MetadataInterface addChildTree(FolderInterface parent, String childName) throws ShadowObjectException {
		
		try {
			
			String parentKey = parent.getEntityKey();
			// The converted key is not used afterwards.
			parentKey = makeJomaIdFromEntityKey(parentKey);
						
			FolderInterface childObj = parent.makeSubfolder(childName);
			Tree childTree = (Tree) childObj.getRepositoryEntity();
			childTree.setPublicType("Folder");
			// 1E06 is 1,000,000, as a double.
			childTree.setUsageVersion(1E06);
			childObj.setDescription("Authorizations for dashboard framework objects.");
			childObj.update();
			
			// The folder is updated once before permissions are granted and again after.
			addOwnerPermissions(childObj, defaultOwners);
			addUserPermissions(childObj, defaultUsers);
			childObj.update();
			
			return childObj;

		} catch (Exception e) {
			throw new ShadowObjectException("Exception in addChildTree: " + e.getMessage(), e);
		}
	}
	
	private Permission readMetadataPermission = new Permission("GRANT","ReadMetadata",null);
	private Permission writeMetadataPermission = new Permission("GRANT","WriteMetadata",null);
	private Permission readPermission = new Permission("GRANT","Read",null);
	private Permission writePermission = new Permission("GRANT","Write",null);
	private Permission deletePermission = new Permission("GRANT","Delete",null);
	private Permission createPermission = new Permission("GRANT","Create",null);
	private Permission adminPermission = new Permission("GRANT","Administer",null);

	private List ownerPermissions = null;
	private List userPermissions = null;
	
	/**
	 * Adds the owner permissions. 
	 * @param mI - Object on which to grant the permissions.
	 * @param owners - identity objects or names of identity groups or persons.
	 * @throws RemoteException
	 * @throws ServiceException 
	 */
	private void addOwnerPermissions(MetadataInterface mI, List owners) throws RemoteException, ServiceException {
		// Built on first use and then shared. The owner list holds all seven grants, the user list
		// only the two read grants.
		if (ownerPermissions == null) {
			ownerPermissions = new ArrayList();
			ownerPermissions.add(readMetadataPermission);
			ownerPermissions.add(writeMetadataPermission);
			ownerPermissions.add(readPermission);
			ownerPermissions.add(writePermission);
			ownerPermissions.add(deletePermission);
			ownerPermissions.add(createPermission);
			ownerPermissions.add(adminPermission);
		}
		
		addPermissions(mI, owners, ownerPermissions);	
	}
	
	private void addUserPermissions(MetadataInterface mI, List users) throws RemoteException, ServiceException {
		if (userPermissions == null) {
			userPermissions = new ArrayList();
			userPermissions.add(readMetadataPermission);
			userPermissions.add(readPermission);
		}

		addPermissions(mI, users, userPermissions);	
	}
	
	/**
	 * Adds the permissions. 
	 * @param mI - Object on which to grant the permissions.
	 * @param identities - identity objects or names of identity groups or persons.
	 * @param permissions - permissions to grant.
	 * 
	 * @throws RemoteException
	 * @throws ServiceException
	 */
	private void addPermissions(MetadataInterface mI, List identities, List permissions) throws RemoteException, ServiceException {
		
		if (mI == null) {
			return;
		}

		if (identities == null || identities.isEmpty()) {
			return;
		}
		
		List identityList = new ArrayList(identities.size());

		Iterator identIter = identities.iterator();
		while (identIter.hasNext()) {
			Object ident = identIter.next();
			// Identity objects are used as given, and strings are resolved by name.
			if (ident instanceof IdentityInterface) {
				identityList.add(ident);
			}
			else if (ident instanceof String) {
				Filter filter;
				List results;
				// Look by group first.
				filter = new Filter();
				filter.setType("IdentityGroup");
				filter.setName((String)ident);
				
				// A group with the name is preferred to a person with the same name. When several
				// match, only the first is used.
				results = repos.search(filter);
				if (results == null || results.size() == 0) {
					// Look at user next
					filter = new Filter();
					filter.setType("Person");
					filter.setName((String)ident);
					
					results = repos.search(filter);
				}
				
				// If we find something, add to the permissions list.
				if ((results != null) && (results.size() > 0)) {
					IdentityInterface ii = (IdentityInterface)results.get(0);
					identityList.add(ii);
				}
				else {
					// Report not find.
					Logger.warn(this,"No Identities were located in metadata for this identity: " + ident);
				}
			}
		}	

		// When no identity resolves, grants are skipped with a warning and no error is thrown.
		if (identityList.isEmpty()) {
			Logger.warn(this,"No Identities were located to allow permission creation on: " + mI.getName());
			Logger.warn(this,"No permissions were created/added.");
		}
		else {
			mI.addPermissions(identityList,permissions);
		}
	}

	/**
	 * An unknown type gives "". That empty string is still compared against, and written to, the
	 * metadata public type.
	 */
	public String getPublicType(ShadowableObject obj) {
		String publicType = "";
		if (obj instanceof DashboardConfig) {
			publicType = "Dashboard";
		} else if (obj instanceof IndicatorDefinition){
			publicType = "Indicator";
		} else if (obj instanceof IndicatorModelConfig){
			publicType = "IndicatorData";
		} else if (obj instanceof RangeDefinition){
			publicType = "Range";
		}
		return publicType;
	}

	public void destroy() {}
}
