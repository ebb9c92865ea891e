package com.ralnoro.bi.dashboard.xmlbind;

import com.ralnoro.bi.dashboard.common.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.util.LocalConfiguration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/** Generic persistant XML store for Castor bound beans.  This provides a storage
 * mechanism for bound beans using a table of path->object mappings.  By default, 
 * the objects of this store are the files in the parent dir with the default extension.
 *
 */
public class XMLBindFactory 
implements LocalStore {
	/**
	 * Supplies the random part of each edit lock string.
	 */
	private static final SecureRandom LOCK_RANDOM = new SecureRandom();
	private Hashtable pathToObjTable = new Hashtable();
	private Hashtable pathToCastorMapTable = new Hashtable();
	private Hashtable pathToClassMapTable = new Hashtable();
	// for fast retrieval of the files in order
	private ArrayList orderedPathList = new ArrayList(); 
	// table of the last mod date for loaded objects
	private Hashtable objToLastModTable = new Hashtable();  
	// table for objects back to their paths
	private Hashtable objToPathTable = new Hashtable();  
	// Optimistic lockable table
	private Hashtable lockableToLocksTable = new Hashtable();  
	/**
	 * Maps each issued lock string to the copy that was loaded for edit.
	 */
	private Hashtable lockToLockableTable = new Hashtable();
	private String defaultMapping = null;
	private Class defaultClass;
	private String defaultParentPath = null;
	// parent dirs to search, only set when more than one is given
	private List parentPaths = null; 
	private String defaultExtension = null;
	private String charEncoding = "UTF-8";
			
	static {
		// This changes Castor's shared local configuration, so indented output applies beyond this
		// factory.
		Properties properties = LocalConfiguration.getInstance().getProperties();
		properties.setProperty("org.exolab.castor.indent", "true");
	}
	
	public XMLBindFactory() {
		super();
	}
	
	public XMLBindFactory(String defaultMapping, Class defaultClass) {
		this (defaultMapping, defaultClass, null, null, null);
	}
	
	public XMLBindFactory(String defaultMapping, Class defaultClass, 
			String defaultParentPath, String defaultExtension, String charEncoding) {
		super();
		this.setDefaultCastorMapping(defaultMapping);
		this.setDefaultClass(defaultClass);		
		this.setDefaultParentPath(defaultParentPath);
		this.setDefaultExtension(defaultExtension);
		this.setCharEncoding(charEncoding);
	}
	
	public void setCharEncoding(String charEncoding) {
		if (charEncoding != null) {
			this.charEncoding = charEncoding;
		}
	}
	
	public void setDefaultCastorMapping(String defaultMapping) {
		this.defaultMapping = defaultMapping;
	}
	
	/**
	 * Sets the default class for Castor binding.
	 * @param defaultClass must derive from java.lang.Object
	 */
	public void setDefaultClass(Class defaultClass) {
		this.defaultClass = defaultClass;
	}
	
	public void setDefaultParentPath(String defaultParentPath) {
		this.defaultParentPath = defaultParentPath;
	}
	
	/**
	 * The first entry becomes the default parent path, where new objects are saved. The list is
	 * only kept when it has two or more entries.
	 */
	public void setParentPaths(List parentPaths) {
		if (parentPaths == null) {
			return;
		}
		int numPaths = parentPaths.size();
		if (numPaths > 0) {
			setDefaultParentPath((String) parentPaths.get(0));
		}
		if (numPaths > 1){
			this.parentPaths = parentPaths;		
		} else {
			this.parentPaths = null;
		}
	}
	
	public void setDefaultExtension(String defaultExtension) {
		this.defaultExtension = defaultExtension;
	}
	
	/**
	 * @param path path of file
	 * @return Object of the XML file. If object path is in the localcache but is 
	 * not synced with the file, the object gets reloaded
	 */
	public synchronized Object getObjectByPath(String path) 
		throws LocalStoreException {
		return getBindingByPath(path, false);
	}	
	
	public synchronized Object getObjectByPath(String path, boolean bypassCache) 
		throws LocalStoreException {
		return getBindingByPath(path, bypassCache);
	}	
	
	/**
	 * File.lastModified returns 0 when the file does not exist.
	 */
	public long getLastModifiedDate(String path) {
		File f = new File(path);
		return f.lastModified();
	}
	
	public Object getBindingByPath(String path) 
		throws XMLBindFactoryException {
		return getBindingByPath(path, false);
	}
	
	/** Returns the bound object for the given path.
	 * 
	 * @param path - the path of the object
	 * @param bypassCache - if true tells the binding to get the object, bypassing cache
	 * and locking it for later edit
	 * @return the object of the XML file. If object path is in the LOCAL
	 * 	CACHE but is not synced with the file, the object gets reloaded.
	 * @throws XMLBindFactoryException
	 */
	public Object getBindingByPath(String path, boolean bypassCache) 
		throws XMLBindFactoryException {
		// Edit reads always come from disk as a fresh, uncached and locked copy.
		if (bypassCache) {
			// explicitly get it from disk and lock it.
			return getBindingByPathForEdit(path);
		}
		
		Object o = pathToObjTable.get(path);
		
		Long objLastMod = null;
		if (o != null) {			
			objLastMod = (Long) objToLastModTable.get(o);			
		}
		
		// A missing file returns null even if an object is still cached for the path.
		File f = new File(path);
		if (!f.exists()) {
			return null;
		}
		long fileLastMod = f.lastModified();
		
		// The recorded time is the file's modification time at load. For example, a copy cached at
		// 1000 is reloaded once the file shows 2000.
		if (o != null && objLastMod != null && objLastMod < fileLastMod) {
			o = null;
		}
		
		if (o == null) {
			Logger.debug (this, "Loading: " + path);
			// If binding yields null, the cache entry is removed, so null is returned.
			loadXMLByPath(path);
			o = pathToObjTable.get(path);
		}
		
		return o;			
	}
	
	/** Returns the object associated with the given id, IF the object has the given lock.
	 * Otherwise return null.
	 * @param id The id of the object.
	 * @param lock The lock string uniquely identifying the lock.
	 * @return The object associated with the id if the lock is valid, or null otherwise. 
	 */
	public Object getBindingByLock(String id, String lock) {
		if ((id == null) || (lock == null)) {
			return null;
		}
		OptimisticLockable obj = (OptimisticLockable) lockToLockableTable.get(lock);
		if (obj == null) {
			return null;
		}
		// The id must match too, so a lock issued for one object cannot fetch another.
		if (id.equals(obj.getId())) {
			return obj;
		}
		return null;
	}
	
	public List getObjects() {
		return getObjectsByPaths(getObjectPaths());
	}
	
	/**
	 * Returns the objects at the given paths.  Paths that fail to load are skipped.
	 */
	public List getObjectsByPaths(List paths) {
		if (paths == null) {
			return null;
		}
		ArrayList objList = new ArrayList();
		Iterator itor = paths.iterator();
		while (itor.hasNext()) {
			String path = (String) itor.next();
			try {
				Object obj = getBindingByPath(path);
				// A path whose file no longer exists adds a null entry. Only exceptions cause a
				// path to be skipped.
				objList.add(obj);					
			} catch(Exception e) {
				// skip objs with path problems
				Logger.debug(this, "Exception getting object at path: " + path);
				Logger.log(this, e);
			}
		}
		return objList;
	}
	
	public List getObjectPaths() {
		if (parentPaths == null) {
			// A null or missing default directory yields null, not an empty list.
			return getPathList (defaultParentPath, defaultExtension);
		}
		ArrayList pathList = new ArrayList();
		for (int i = 0; i < parentPaths.size(); i++) {
			List paths = getPathList((String) parentPaths.get(i), defaultExtension);
			if (paths != null) {
				pathList.addAll(paths);
			}
		}		
		return pathList;
	}
	
	public String makeObjectPathFromDefaults(String id) {
		// For example, parent "/data", id "abc" and extension "xml" give "/data/abc.xml".
		return this.defaultParentPath + "/" + id + "." + this.defaultExtension;
	}
	
	/**
	 * @param xmlFile file path
	 * @return Object (Castor unmarshalled Class Object based on the path's mapping
	 * and class, or the defaults). 
	 */
	public synchronized Object loadXMLByPath(String xmlFile)
		throws XMLBindFactoryException {
		return loadXMLByPath(xmlFile, true);
	}
		
	/**
	 * @param filePath file path
	 * @param updateCache if true, the loaded object is cached for the path
	 * @return Object (Castor unmarshalled Class Object based on the path's mapping
	 * and class, or the defaults). 
	 */
	public synchronized Object loadXMLByPath(String filePath, boolean updateCache)
		throws XMLBindFactoryException {
		Object objGraph = null;
		if (filePath == null) {
			return objGraph;
		}
		
		// The mapping and class are pinned per path on first load, so later changes to the
		// defaults do not affect paths already loaded.
		String castorMapping = (String) pathToCastorMapTable.get(filePath);
		if (castorMapping == null) {
			//no mapping for path found so use default
			castorMapping = defaultMapping;
			pathToCastorMapTable.put(filePath, castorMapping);
		}
		Class clazz = (Class) pathToClassMapTable.get(filePath);
		if (clazz == null){
			//no class for path found so use default
			clazz = defaultClass;
			pathToClassMapTable.put (filePath, clazz);
		}
		objGraph = bindObject(filePath, castorMapping, clazz);
		// Edit reads pass false so an edit copy never replaces the cached shared instance.
		if (updateCache) {
			if (objGraph != null) {
				pathToObjTable.put(filePath, objGraph);
				objToPathTable.put (objGraph, filePath);
				Long lastMod = new Long (getLastModifiedDate(filePath));
				objToLastModTable.put (objGraph, lastMod);
			} else {
				pathToObjTable.remove(filePath);
			}
		}
		return objGraph;
	}	
	
	public void loadAllXML()
			throws XMLBindFactoryException
	{
		Iterator itor = orderedPathList.iterator();
		while (itor.hasNext()) {
			String path = (String) itor.next();
			loadXMLByPath(path);
		}
	}
	
	public void saveObject(ShadowableObject o, String path)
		throws LocalStoreException {
		if (o == null) {
			throw new LocalStoreException("Can't saveObject because object is null");
		}
		if ((path == null) || (path.length() == 0)) {
			// Falls back to the path recorded when the object was loaded, then to the defaults.
			path = (String) objToPathTable.get(o);
			if ((path == null) || (path.length() == 0)) {
				// neither the path nor the objToPathTable knows the path, so just 
				// create it from the defaults
				path = makeObjectPathFromDefaults(o.getId());
			}
		}
		saveObject(path, o);
		return;
	}
	
	public void saveObject(String path, Object o)
		throws LocalStoreException {
		saveBinding(path, o);
		return;
	}
	
	public void deleteObject(ShadowableObject o)
		throws LocalStoreException {
		if (o == null) {
			throw new LocalStoreException("Can't deleteObject because object is null");
		}
		deleteObject(makeObjectPathFromDefaults(o.getId()), o);
	}
	
	public void deleteObject(String path, Object o)
		throws LocalStoreException {
		// don't actually delete, just disable the file from further use
		deactivateFile(path);
	}
	
	public void saveBinding(String path, Object o) throws XMLBindSaveException{
		if (o == null) {
			throw new XMLBindSaveException("Can't save null object");
		}
		if (path == null) {
			throw new XMLBindSaveException("Can't save object: " + o + " because " +
					"path is null");
		}
		Logger.log(this, Logger.LOG_LEVEL_DEBUG, "Saving binding");
		String casMapStr = (String) pathToCastorMapTable.get(path);
		if (casMapStr == null) casMapStr = defaultMapping;
		if (casMapStr == null) {
			throw new XMLBindSaveException("Can't save: " + o + " because Castor " +
					"mapping couldn't be found");
		}
		// This is checked before the file is opened, so a rejected object leaves the file
		// untouched.
		if (!(o instanceof OptimisticLockable)) {
			throw new IllegalStateException("Object: " + o + " doesn't implement " +
			"OptimisticLockable");
		}
		OutputStreamWriter output = null;
		InputStream mappingIn = null;
		try {
			// Opening the stream empties any existing file before marshalling starts.
			FileOutputStream strm1 = new FileOutputStream (path);
			output = new 
			OutputStreamWriter(strm1, charEncoding);
			Marshaller marshaller = new Marshaller(output);
			Mapping mapping = new Mapping ();
	        mappingIn = getCastorMappingInputStream(casMapStr);
			mapping.loadMapping(new InputSource(mappingIn));
			marshaller.setMapping (mapping);
			if (charEncoding != null) {
				marshaller.setEncoding(charEncoding);
			}
			Logger.debug(this, "Marshalling with encoding: " + charEncoding);
			marshaller.marshal(o);
			// The second close in finally has no effect on a stream that is already closed.
			output.close();
		} catch (IOException e) {
			throw new XMLBindSaveException("Couldn't save: " + o + ": " + e.getMessage());
		} catch (MappingException e) {
			throw new XMLBindSaveException("Couldn't save: " + o + ": " + e.getMessage());
		} catch (MarshalException e) {
			throw new XMLBindSaveException("Couldn't save: " + o + ": " + e.getMessage());
		} catch (ValidationException e) {
			throw new XMLBindSaveException("Couldn't save: " + o + ": " + e.getMessage());			
		} finally {
	        try {
	        	if (output != null) {
	        		output.close();
	        	}
	        	if (mappingIn != null) {
	        		mappingIn.close();
	        	}
	        } catch (IOException e) {
	        	Logger.debug (this, "Error closing output stream: " + e.getMessage());
	        	Logger.log(this, e);
	        }
		}
	}

	private InputStream getCastorMappingInputStream(String castorMapping) {
		// try using just the name
		ClassLoader cl = getClass().getClassLoader();
		InputStream mappingIn = cl.getResourceAsStream(castorMapping);
		if (mappingIn == null) { 
        	// try the name inside the config package
			castorMapping = "com/ralnoro/bi/dashboard/config/" + castorMapping;
	        mappingIn = cl.getResourceAsStream(castorMapping);
		} 
		return mappingIn;
	}

	// has the side effect of acquiring an object lock if it finds an Optimistic object.
	private synchronized Object getBindingByPathForEdit(String path)
	throws XMLBindFactoryException {
		// Each call binds a new instance and issues a new lock for it.
		Object o = loadXMLByPath(path, false);
		if (o == null) return null;
		if (o instanceof OptimisticLockable) {
			OptimisticLockable lockable = (OptimisticLockable) o;
			lockLockable(path, lockable);
		} else {
			throw new IllegalStateException("Object: " + o + " doesn't implement " +
			"OptimisticLockable");
		}
		return o;
	}

	
	private Object bindObject(String xmlFile, String castorMapping, Class clazz)
		throws XMLBindFactoryException {
		Object objGraph = null;
		InputStream xmlIn = null;
		InputStream mappingIn = null;
		
		try {
			Logger.debug(this, "bindObject: loading: " + xmlFile);
			File f = new File (xmlFile);
			if (!f.exists()) {
				Logger.debug (this, "Didn't find file: " + xmlFile + ", returning null");
				return objGraph;
			}
			xmlIn = new FileInputStream(xmlFile);
			Logger.debug(this, "got filter stream: " + xmlFile + ": " + xmlIn);
			// Create an instance of Unmarshaller using the appropriate class
			Logger.debug(this, "Using class: " + clazz);
			Unmarshaller unmarshaller = new Unmarshaller(clazz);
			// Unknown attributes and elements are ignored, so files containing content outside the
			// mapping still load.
			unmarshaller.setIgnoreExtraAttributes(true);
			unmarshaller.setIgnoreExtraElements(true);
			// If Castor mapping file is supplied, use it
			if (castorMapping != null) {				
		        Logger.debug(this, "Getting mapping stream: " + castorMapping);		        
		        mappingIn = getCastorMappingInputStream(castorMapping);
		        Logger.debug(this, "got mapping stream: " + castorMapping + ": " + 
		        		mappingIn);
				Mapping mapping = new Mapping ();
				mapping.loadMapping(new InputSource(mappingIn));
				unmarshaller.setMapping (mapping);
			}
			InputSource inSrc = new InputSource(xmlIn);
			if (charEncoding != null) {
				inSrc.setEncoding(charEncoding);
			}
			Logger.debug(this, "Unmarshalling with encoding: " + inSrc.getEncoding());
			objGraph = unmarshaller.unmarshal(inSrc);
			if (objGraph != null) {				
				// This stamp is the load time, not the file's modification time.
				if (objGraph instanceof TimeStampable) {
					((TimeStampable) objGraph).setTimestamp(
							System.currentTimeMillis());
				}
			}
		} catch (Exception e) {
			Logger.log(this, e);			
			throw new XMLBindFactoryException("Problem loading Filter from " 
					+ xmlFile + ": " + e, e);
		} finally {
	        try {
	        	if (xmlIn != null) {
	        		xmlIn.close();
	        	}
	        	if (mappingIn != null) {
	        		mappingIn.close();
	        	}
	        } catch (IOException e) {
				throw new XMLBindFactoryException("Couldn't close filter list file: " + 
						e.toString(), e);
	        }
		}
		return objGraph;	
	}
	
	private void lockLockable(String path, OptimisticLockable lockable) {
		String lock = makeLock();			
		lockable.setLock(lock);
		// Locks are grouped by path. Each edit read of the same path adds another lock.
		ArrayList concurrentLocks = (ArrayList) lockableToLocksTable.get(path);
		if (concurrentLocks == null) {
			concurrentLocks = new ArrayList();
			lockableToLocksTable.put(path, concurrentLocks);
		}
		concurrentLocks.add(lock);
		lockToLockableTable.put(lock, lockable);
	}
	
	private String makeLock() {
		long timestamp = System.currentTimeMillis();
		double randomNum = LOCK_RANDOM.nextDouble();
		// Math.round gives a long, which is stored back as a double. For example, timestamp 1234
		// with random 0.5 gives 32767.5, rounded to 32768.0, so the lock is "123432768.0".
		randomNum = Math.round((randomNum * 65535));
		String s = "" + timestamp + "" + randomNum;
		return s;
	}

	public static List getPathList(String dirStr, final String ext) {
		if (dirStr == null) return null;
		ArrayList idList = new ArrayList();		
		File dir = new File(dirStr);
		if ((dir == null) || (!dir.isDirectory())) {
			Logger.log(Logger.LOG_LEVEL_DEBUG, "No directory: " + dirStr);			
			// A missing directory gives null rather than an empty list.
			return null;
		}
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// A null extension accepts every file. "xml" matches "a.xml" but not
				// "a.xml.inactive", so deactivated files drop out of listings.
				return (ext == null) || 
					((name != null) && (name.endsWith("." + ext)));
			}
		};
		String[] fileNames = dir.list(filter);		
		for (int i = 0; i < fileNames.length; i++) {
			String fileName = fileNames[i];
			try {
				// add the path back to the file		
				String path = new File(dir, fileName).getCanonicalPath();
				idList.add(path);	
			} catch(java.io.IOException io) {
				Logger.log(Logger.LOG_LEVEL_DEBUG, "Exception getting path for: " + fileName);
			}
		}
		return idList;
	}
		
	public void deactivateFile(String path) {
		File oldFile = new File(path);
		// Any earlier inactive copy is replaced. A failed rename is only logged.
		File newFile = new File(path + ".inactive");
		if (oldFile.exists()) {
			if (newFile.exists()) {			
				newFile.delete();
			}
			if (!oldFile.renameTo(newFile)) {
				Logger.log(Logger.LOG_LEVEL_DEBUG, "dactivating file: " + path + " failed");
			}
		}
	}
}
