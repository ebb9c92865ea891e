/*
 * Adapts a Persistor into a LocalStore for one object class. init builds a Castor XMLContext with
 * parser settings and mapping files and picks and names a cache. It then swaps in a dummy shadow
 * builder when security is off and initializes the persistor with all of these. The read methods
 * pass that context to the persistor. Save, delete, deactivate and authorization calls wrap any
 * exception in a LocalStoreException. One getObject overload re-parses Castable content into
 * another class through a separate context and caches the result by hash. getObjectClass maps a
 * file extension to a class.
 */
package com.ralnoro.bi.dashboard.xmlbind;

import com.ralnoro.bi.dashboard.cache.Cache;
import com.ralnoro.bi.dashboard.cache.CacheFactory;
import com.ralnoro.bi.dashboard.common.Castable;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.config.AppConfigInterface;
import com.ralnoro.bi.dashboard.config.ClassesMap;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.metadata.DashboardUtil;
import com.ralnoro.bi.dashboard.metadata.OMRDashboardComponentEntry;
import com.ralnoro.bi.dashboard.persistence.LocalStore;
import com.ralnoro.bi.dashboard.persistence.LocalStoreException;
import com.ralnoro.bi.dashboard.security.DummyShadowBuilder;
import com.ralnoro.bi.dashboard.security.ShadowBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.XMLContext;
import org.springframework.beans.factory.BeanNameAware;
import org.xml.sax.InputSource;

public class XMLBindFactory implements LocalStore, BeanNameAware {
	private static Logger logger = Logger.getLogger(XMLBindFactory.class);
	/**
	 * Classpath prefix placed before any mapping file name that does not start with "path=".
	 */
	private static final String CONFIG_CASTOR_PATH = "com/ralnoro/bi/dashboard/xmlbind/mapping/";
	
	private ClassesMap classesMapBundle;
	private AppConfigInterface appConfig;
	private Persistor persistor;
	private Class<?> objectClass;
	private String[] mappingFiles;
	/**
	 * Stays null until init runs with a non-null object class, and the read methods pass it on
	 * unchanged.
	 */
	private XMLContext xmlContext;
	
	/** Bundle of mapping configurations for the particular local store. */
	public void setClassesMap(ClassesMap bundle) {
		this.classesMapBundle = bundle;
	}
	
	/**
	 * Stays null unless the caching type is CONFIG or USER and the named cache is valid; it is
	 * shared with the persistor and also used by the Castable getObject overload.
	 */
	private Cache cache = null;
	private ShadowBuilder shadowBuilder = null;
	
	private String beanName = null;
	
	private static final String CLASSNAME = XMLBindFactory.class.getName();
	
	@Override
	public void setBeanName(String name) {
		this.beanName = name;
	}
	
	/** Holder of system wide configuration settings. */
	public void setAppConfig(AppConfigInterface config) {
		this.appConfig = config;
	}
	
	/** SAS security shadow builder. */
	public void setShadowBuilder(ShadowBuilder sdwBldr) {
		this.shadowBuilder = sdwBldr;
	}

	/** Gets the persistor. */
	public Persistor getPersistor() {
		return this.persistor;
	}

	/** Sets the persistor. */
	public void setPersistor(Persistor persistor) {
		this.persistor = persistor;
	}
	
	public void setObjectClass(Class<?> obj) {
		this.objectClass = obj;
	}
	
	@Override
	public void init() throws Exception {
		// Null overrides mean every setting comes from the bundle, and the derived cache name gets
		// no "_" separator.
		init(null);
	}

	/**
	 * Initializes the local store for the object class, using the given
	 * class maps in preference to the configured bundle.
	 * 
	 * @throws Exception
	 */
	public void init(ClassesMap overrideClassMaps) throws Exception {
		// With no object class there is no context, mapping or cache setup; the persistor
		// initializes itself, and xmlContext stays as it was.
		if (this.objectClass == null) {
			this.persistor.init();
			return;
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Initializing local store for " + objectClass.getSimpleName() + ".");
		}
		this.xmlContext = new XMLContext();
		// XML Serialization properties
		this.xmlContext.setProperty("org.exolab.castor.builder.javaVersion", "5.0");
		boolean isSunJavaParser = false;
		// Probes for the JDK-internal Xerces SAX parser; a failed lookup is swallowed, which
		// selects the plain Xerces serializer factory and leaves the parser property unset.
		try {
			Class<?> javaXmlParserClass = Class.forName("com.sun.org.apache.xerces.internal.parsers.SAXParser");
			if (javaXmlParserClass != null) {
				isSunJavaParser = true;
			}
		} catch (Exception e) {
		}
		if (isSunJavaParser) {
			this.xmlContext.setProperty("org.exolab.castor.xml.serializer.factory", "org.exolab.castor.xml.XercesJDK5XMLSerializerFactory");
			this.xmlContext.setProperty("org.exolab.castor.parser", "com.sun.org.apache.xerces.internal.parsers.SAXParser");
		} else {
			this.xmlContext.setProperty("org.exolab.castor.xml.serializer.factory", "org.exolab.castor.xml.XercesXMLSerializerFactory");
		}
		
		this.xmlContext.setProperty("org.exolab.castor.indent", "true");
		
		// Add the mappings for the object class to the XMLContext
		this.mappingFiles = null;
		if (overrideClassMaps != null) {
			this.mappingFiles = overrideClassMaps.getMappingFile(this.objectClass);
		}
		if (this.mappingFiles == null) {
			this.mappingFiles = this.classesMapBundle.getMappingFile(this.objectClass);
		}
		if (this.mappingFiles != null) {
			this.xmlContext.addMapping(getMapping(this.mappingFiles));
		}
		// The object class is registered even when no mapping files were found.
		this.xmlContext.addClass(this.objectClass);
		
		Persistor.CACHING_TYPE cachingType = null;
		if (overrideClassMaps != null) {
			cachingType = overrideClassMaps.getCachingType(this.objectClass);
		}
		if (cachingType == null) {
			cachingType = this.classesMapBundle.getCachingType(this.objectClass);
		}
		// A null caching type or NONE skips this block and leaves the cache field unchanged.
		if (Persistor.CACHING_TYPE.CONFIG == cachingType
				|| Persistor.CACHING_TYPE.USER == cachingType) {
			CacheFactory cacheFactory = (CacheFactory) SpringApplicationContext.getBean("cacheFactory");
			Cache baseCache = cacheFactory.getCache(cachingType.getName());
			String cacheName = this.beanName;
			// The Spring bean name becomes the cache name unless it is null or starts with this
			// class's name; then a name is built from the object's public type, which must resolve
			// to non-null.
			if (cacheName == null || cacheName.startsWith(CLASSNAME)) {
				cacheName = null;
				if (overrideClassMaps != null) {
					cacheName = overrideClassMaps.getObjectPublicType(this.objectClass);
				}
				if (cacheName == null) {
					cacheName = this.classesMapBundle.getObjectPublicType(this.objectClass);
				}
				if (cacheName.equals(DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARDCOMPONENT))) {
					OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY role = null;
					if (overrideClassMaps != null) {
						role = overrideClassMaps.getTransformRole(this.objectClass);
					}
					if (role == null) {
						role = this.classesMapBundle.getTransformRole(this.objectClass);
					}
					// For dashboard components the transform role text replaces the public type,
					// with dots turned into underscores, for example "a.b" becomes "a_b".
					cacheName = role.getText().replace('.', '_');
				}
				// Example: CONFIG with public type "X" gives "configCacheX" without overrides and
				// "configCache_X" with overrides.
				cacheName = cachingType.getName() + (overrideClassMaps == null ? "" : "_") + cacheName;
			}
			// The per-class cache takes its settings from the base cache of the caching type, and
			// an invalid cache is dropped so that the store runs uncached.
			this.cache = cacheFactory.getCache(cacheName);
			this.cache.copyConfiguration(baseCache);
			if (this.cache != null && !this.cache.isValid()) {
				this.cache = null;
			}
		}
		
		// A shadow builder that was set is replaced by a DummyShadowBuilder when security is
		// disabled, while a null one stays null.
		if (this.shadowBuilder != null) {
			if (!this.appConfig.isSecurityEnabled()) {
				this.shadowBuilder = new DummyShadowBuilder();	// shadowBuilder should not be null
			}
		}
		
		this.persistor.init(this.objectClass, this.cache, this.shadowBuilder, this.appConfig.getXmlCharEncoding(), this.classesMapBundle, overrideClassMaps);
		
		if (logger.isDebugEnabled()) {
			logger.debug("Local store for " + objectClass.getSimpleName() + " has been initialized.");
		}
	}
	
	/**
	 * Loads every listed mapping resource into one Mapping: "path=a/b.xml" loads "a/b.xml"
	 * (substring(5) strips the five-character prefix), and "x.xml" loads CONFIG_CASTOR_PATH plus
	 * "x.xml".
	 */
	private Mapping getMapping(String[] mappings) {
		ClassLoader classLoader = getClass().getClassLoader();
		Mapping mapping = new Mapping();
		for (String mappingFile : mappings) {
			String castorMapping = mappingFile.startsWith("path=") ?
					mappingFile.substring(5) : CONFIG_CASTOR_PATH + mappingFile;
			if (logger.isDebugEnabled()) {
				logger.debug("Getting mapping stream: " + castorMapping);
			}
			InputStream mappingIn = classLoader.getResourceAsStream(castorMapping);
			org.xml.sax.InputSource in = new org.xml.sax.InputSource(mappingIn);
			mapping.loadMapping(in);
		}
		return mapping;
	}

	@Override
	public long getCurrentTimestamp(DashboardContext ctx, ObjectLocation location) {
		return this.persistor.getCurrentTimestamp(ctx, this.xmlContext, location);
	}

	/**
	 * The read methods forward unchanged, so any unchecked exception from the persistor reaches
	 * the caller unwrapped.
	 */
	@Override
	public List<Object> getObjects(DashboardContext ctx)
			throws LocalStoreException {
		return this.persistor.getObjects(ctx, this.xmlContext);
	}

	@Override
	public List<Object> getObjects(DashboardContext ctx, boolean bypassCache)
			throws LocalStoreException {
		return this.persistor.getObjects(ctx, this.xmlContext, bypassCache);
	}

	@Override
	public List<Object> getObjects(DashboardContext ctx, String parentPath)
			throws LocalStoreException {
		return this.persistor.getObjects(ctx, this.xmlContext, parentPath);
	}

	@Override
	public List<Object> getObjects(DashboardContext ctx, String parentPath,
			boolean bypassCache) throws LocalStoreException {
		return this.persistor.getObjects(ctx, this.xmlContext, parentPath, bypassCache);
	}

	@Override
	public List<Object> searchObjects(DashboardContext ctx, String key, SEARCH_OPERATOR operator,
			SEARCH_CRITERIA type) throws LocalStoreException {
		return this.persistor.searchObjects(ctx, this.xmlContext, key, operator, type);
	}
	
	@Override
	public void deleteObjects(DashboardContext ctx, String parentPath) {
		this.persistor.deleteObjects(ctx, parentPath);
	}

	@Override
	public Object getObject(DashboardContext ctx, ObjectLocation location) throws LocalStoreException {
		return this.persistor.getObject(ctx, this.xmlContext, location);
	}

	@Override
	public Object getObject(DashboardContext ctx, String key)
			throws LocalStoreException {
		return this.persistor.getObject(ctx, this.xmlContext, key);
	}

	@Override
	public Object getObject(DashboardContext ctx, ObjectLocation location,
			boolean bypassCache) throws LocalStoreException {
		return this.persistor.getObject(ctx, this.xmlContext, location, bypassCache);
	}
	
	@Override
	public Object getObject(DashboardContext ctx, String key,
			boolean bypassCache) throws LocalStoreException {
		return this.persistor.getObject(ctx, this.xmlContext, key, bypassCache);
	}
	
	@Override
	public Object getObject(DashboardContext ctx, ObjectLocation location, String[] mappingFiles, Class<?> xmlClass)
			throws LocalStoreException {
		// Loads through the store's normal path; a null result or one that is not Castable is
		// returned without re-parsing.
		Object obj = getObject(ctx, location);
		if(obj == null || !(obj instanceof Castable)) {
			return obj;
		}
		
		ByteArrayInputStream in = null;
		try {
			// The cache keys are the path plus the simple class name, with "_H" holding the source
			// object's hashCode and "_O" the parsed result; for example, path "/a/r.xml" and class
			// Foo give "/a/r.xmlFoo_H".
			String cacheId = location.getPath() + xmlClass.getSimpleName();
			int objHash = obj.hashCode();
			if (cache != null) {
				Integer objHashInCache = (Integer) cache.get(cacheId+ "_H");
				// The Integer is unboxed, so values are compared; a different hash means the
				// cached result is ignored and parsing runs again.
				if (objHashInCache != null && objHashInCache == objHash) {
					return cache.get(cacheId+ "_O");
				}
			}
			
			// A fresh context built from the given mapping files and xmlClass leaves the store's
			// own xmlContext untouched; the indent property is not set because this context only
			// unmarshals.
			XMLContext xmlContext = new XMLContext();
			// XML Serialization properties
			xmlContext.setProperty("org.exolab.castor.builder.javaVersion", "5.0");
			boolean isSunJavaParser = false;
			try {
				Class<?> javaXmlParserClass = Class.forName("com.sun.org.apache.xerces.internal.parsers.SAXParser");
				if (javaXmlParserClass != null) {
					isSunJavaParser = true;
				}
			} catch (Exception e) {
			}
			if (isSunJavaParser) {
				xmlContext.setProperty("org.exolab.castor.xml.serializer.factory", "org.exolab.castor.xml.XercesJDK5XMLSerializerFactory");
				xmlContext.setProperty("org.exolab.castor.parser", "com.sun.org.apache.xerces.internal.parsers.SAXParser");
			} else {
				xmlContext.setProperty("org.exolab.castor.xml.serializer.factory", "org.exolab.castor.xml.XercesXMLSerializerFactory");
			}
			
			try {
				xmlContext.addMapping(getMapping(mappingFiles));
				xmlContext.addClass(xmlClass);
			} catch (Exception e) {
				throw new LocalStoreException("Fail to getObject: " + location.getPath(), e);
			}
			
			Castable castable = (Castable)obj;
			in = new ByteArrayInputStream(castable.getContentCopy());
			Unmarshaller unMarshaller = xmlContext.createUnmarshaller();
			InputSource is = new InputSource(in);
			is.setEncoding(this.appConfig.getXmlCharEncoding());
			obj = unMarshaller.unmarshal(is);
			if (cache != null) {
				cache.put(cacheId+ "_H", objHash);
				cache.put(cacheId+ "_O", obj);
			}
			return obj;
		} catch (LocalStoreException e) {
			throw e;
		} catch (Exception e) {
			throw new LocalStoreException("Fail to getObject: " + location.getPath(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {}
			}
		}
	}

	@Override
	public Object saveObject(DashboardContext ctx, Object obj)
			throws LocalStoreException {
		// The cast picks the ObjectLocation overload and passes a null location to the persistor.
		return saveObject(ctx, obj, (ObjectLocation) null);
	}

	@Override
	public Object saveObject(DashboardContext ctx, Object obj, ObjectLocation location)
			throws LocalStoreException {
		// A null object is rejected before the persistor is reached.
		if (obj == null) {
			throw new LocalStoreException("Can't save NULL object.");
		}
		Object savedObj = null;
		try {
			savedObj = this.persistor.saveObject(ctx, this.xmlContext, obj, location);
		} catch (Exception e) {
			throw new LocalStoreException("Error saving object.", e);
		}
		return savedObj;
	}
	
	@Override
	public Object saveObject(DashboardContext ctx, Object obj, String key)
			throws LocalStoreException {
		if (obj == null) {
			throw new LocalStoreException("Can't save NULL object.");
		}
		Object savedObj = null;
		try {
			savedObj = this.persistor.saveObject(ctx, this.xmlContext, obj, key);
		} catch (Exception e) {
			throw new LocalStoreException("Error saving object.", e);
		}
		return savedObj;
	}

	@Override
	public void deleteObject(DashboardContext ctx, Object obj) throws LocalStoreException {
		try {
			this.persistor.deleteObject(ctx, obj);
		} catch (Exception e) {
			throw new LocalStoreException("Error deleting object.", e);
		}
	}

	@Override
	public void deactivateFile(DashboardContext ctx, Object obj) throws LocalStoreException {
		try {
			this.persistor.deactivateObject(ctx, obj);
		} catch (Exception e) {
			throw new LocalStoreException("Error deactivating object.", e);
		}
	}

	@Override
	public boolean isCreateAuthorized(DashboardContext ctx) throws LocalStoreException {
		// Without a persistor the answer is false, and getDefaultPath and getFolderItems return
		// null in the same case.
		if (this.persistor == null) {
			return false;
		}
		
		boolean flag = false;
		try {
			flag = this.persistor.isCreateAuthorized(ctx);
		} catch (Exception e) {
			throw new LocalStoreException("Error in determining user authorization.", e);
		}
		return flag;
	}
	
	@Override
	public String getDefaultPath() {
		return this.persistor == null ? null : this.persistor.getDefaultPath();
	}
	
	@Override
	public String[] getFolderItems(DashboardContext ctx, String parentPath) {
		return this.persistor == null ? null : this.persistor.getFolderItems(ctx, parentPath);
	}
	
	public Class<?> getObjectClass(ObjectLocation location) {
		// location must be non-null: a null location yields a null path, and the next branch then
		// calls getKey on it.
		String path = location == null ? null : location.getPath();
		if (path == null || path.length() == 0) {
			String key = location.getKey();
			// With no path, a non-empty key is resolved by the persistor, and an empty or null key
			// gives null.
			return key == null || key.length() == 0 ? null : this.persistor.getObjectClass(key);
		}
		// Keeps everything from the last dot, cut to four characters and lowercased; for example
		// "/f/Report.XMLX" becomes ".xml", and a path with no dot gives null.
		int pos = path.lastIndexOf('.');
		if (pos < 0) {
			return null;
		}
		if (pos > 0) {
			path = path.substring(pos);
		}
		if (path.length() > 4) {
			path = path.substring(0, 4);
		}
		path = path.toLowerCase();
		
		ClassesMap map = this.classesMapBundle;
		if (map != null) {
			Map<Class<?>, String> extensions = map.getObjectExtensions();
			if (extensions != null) {
				// Extension values must be stored as a lowercase dot plus up to three characters
				// to match; the first matching entry in the map's iteration order wins.
				for (Map.Entry<Class<?>, String> e : extensions.entrySet()) {
					if (e.getValue().equals(path)) {
						return e.getKey();
					}
				}
			}
		}
		return null;
	}
}
