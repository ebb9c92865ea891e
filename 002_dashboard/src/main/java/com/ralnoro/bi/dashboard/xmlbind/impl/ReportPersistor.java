/*
 * Stores and loads dashboard framework objects of one configured class as the XML content of
 * repository entries, using Castor to unmarshal on read and to marshal on save. Item and folder
 * paths are turned into SBIP path URLs, and a shared mapping cache links each path URL to its
 * repository entity key in both directions. Reads pass through several cache layers: deserialized
 * objects in the per-class cache keyed by path URL, entry adapters in the entry cache, and
 * repository metadata in the HTTP session. Each layer wraps its value in a
 * TimestampedCachedObject, and the repository modify date decides whether that value is reused.
 * Object classes with the CONFIG caching type are instead filled and kept current by a
 * ConfigDataUpdateThread that polls the configured folder, and reads for them come from the cache.
 * The services, the cache-name setters and init(Class, ...) must run first; getObject and
 * getObjects return null until initialization finishes.
 */
package com.ralnoro.bi.dashboard.xmlbind.impl;

import com.ralnoro.bi.dashboard.cache.Cache;
import com.ralnoro.bi.dashboard.cache.CacheFactory;
import com.ralnoro.bi.dashboard.common.Castable;
import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.MetadataUpdatingEntity;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.PersistedDashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.PersistedShadowedDashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.SafeThread;
import com.ralnoro.bi.dashboard.common.SimpleFrameworkEntity;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.config.ClassesMap;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServicesInterface;
import com.ralnoro.bi.dashboard.metadata.OMRDashboardComponentEntry;
import com.ralnoro.bi.dashboard.metadata.SmartDashboardComponent;
import com.ralnoro.bi.dashboard.metadata.SmartDashboardFrameworkInterface;
import com.ralnoro.bi.dashboard.persistence.LocalStore;
import com.ralnoro.bi.dashboard.persistence.MutableShadowableObject;
import com.ralnoro.bi.dashboard.persistence.TimeStampable;
import com.ralnoro.bi.dashboard.security.ShadowBuilder;
import com.ralnoro.bi.dashboard.util.XmlUtil;
import com.ralnoro.bi.dashboard.xmlbind.Persistor;
import com.ralnoro.entities.GUID;
import com.ralnoro.framework.services.metadata.BaseAssociationFilter;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.report.repository.AdapterFactory;
import com.ralnoro.report.repository.DirectoryInterface;
import com.ralnoro.report.repository.EntryInterface;
import com.ralnoro.report.repository.OMRGeneralEntry;
import com.ralnoro.report.repository.OMRID;
import com.ralnoro.report.repository.OMRRepository;
import com.ralnoro.report.repository.Repository;
import com.ralnoro.report.repository.RepositoryFactory;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.ServiceTemplate;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterComponent;
import com.ralnoro.services.information.FilterInterface;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.UserFolderType;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathFilter;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.user.UserContextInterface;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.transform.Transformer;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.XMLContext;
import org.springframework.util.StreamUtils;
import org.xml.sax.InputSource;

/**
 * Fields such as cache, objectClass, objectFile, charEncoding, shadowBuilder and appConfig are not
 * declared here and so come from AbstractPersistor; init(Class, ...) sets most of them, and the
 * per-class cache it receives is the one keyed by path URL throughout this class.
 */
public class ReportPersistor extends AbstractPersistor {
	
	private static Logger	logger					= Logger.getLogger(ReportPersistor.class);

	private static final String	PERSISTOR_TYPE = "report";

	private static final char	PATH_SEPARATOR_CHAR		= '/';
	private static final String	PATH_SEPARATOR			= String.valueOf(PATH_SEPARATOR_CHAR);
	private static final String	FOLDER_SUFFIX_TAG		= "(Folder)";
	private static final String	METADATA_TYPE			= "Transformation";
	/**
	 * OMR templates given to the two filters built in init. The Transformation one is used for
	 * browse fetches that read an item's modify date, and the Tree one for the folder browse fetch
	 * whose modify date is stored with a session-cached folder.
	 */
	private static final String	BROWSEFETCH_TRANSFORMATION_FILTER_TEMPLATE		= "<Templates><Transformation></Transformation></Templates>";
	private static final String	BROWSEFETCH_TREE_FILTER_TEMPLATE		= "<Templates><Tree></Tree></Templates>";
	/**
	 * Appended to a bare object id to form the fetch key, so an id K is fetched as K +
	 * "/Transformation"; it also supplies the doubled separator inside makeEntityKeyForItem.
	 */
	private static final String	OBJECT_METADATA_TYPE 	= PATH_SEPARATOR + METADATA_TYPE;
	/**
	 * Prefix of path URLs under the users area. Init rebuilds it with the configured metaserver,
	 * and getMetadataInterfaceByPath uses it to choose a PathFilter search over a direct path
	 * lookup.
	 */
	private String	__USERS_OBJECT_PAT				= "SBIP://METASERVER/Users/";
	/**
	 * Attribute name under which getUserRepositoryInterface keeps the user's RepositoryInterface
	 * in the session or request.
	 */
	private static final String	REPOSITORY_INTERFACE 	= "_REPOINTF_";
	/**
	 * Timestamp meaning no modify date is known. getObject replaces it by a browse fetch or by the
	 * metadata modify date, and getCurrentTimestamp returns it on any failure.
	 */
	private static final long	INVALID_TIMESTAMP		= 0;
	/**
	 * Key prefixes and suffix: "_i" plus a path URL names cached metadata, and "_e" plus a path
	 * URL names a cached entry adapter. A user name plus "_h" names that user's home folder path
	 * URL in the mapping cache.
	 */
	private static final String	INTERFACE_INFIX			= "_i";
	private static final String	ENTRY_INFIX				= "_e";
	private static final String	HOME_SUFFIX				= "_h";
	
	/**
	 * Static, so the OMRID information service and secured user are set up for all persistor
	 * instances by whichever init call first reaches the guarded block.
	 */
	private static Boolean	OMRIDInit				= Boolean.FALSE;

	/**
	 * Reverse of the classes map, from smart metadata class to object class, built on the first
	 * getObjectClass call.
	 */
	private Map<Class<?>, Class<?>>	BIDOBJECT_CLASSES	= null;
	/**
	 * Entry class constructor chosen in init. It takes an OMRID, plus the transform role when one
	 * is configured, and getEntryInstantiatorObject must pass arguments matching that choice.
	 */
	private Constructor<?>			entry_class_cons	= null;
	private OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY		entry_transform_role	= null;

	private DashboardServicesInterface						dashboardServices;
	private Cache											entryCache	= null;
	private String											entryCacheName	= null;
	private Persistor.CACHING_TYPE							cachingType;
	/**
	 * Exactly one of the two flags is set for USER or CONFIG caching, and neither for any other
	 * type; getObject checks the per-class cache up front only when one of them is set.
	 */
	private boolean											isConfigCachingType;
	private boolean											isUserCachingType;
	/**
	 * Set before the update thread is started, so later reads see it and do not start another.
	 */
	private boolean											isConfigDataCachingInitialized	= false;
	/**
	 * Holds path URL to entity key and entity key to path URL strings, plus user home folder
	 * entries. It is left null when the cache factory gives no valid cache, and the helper methods
	 * below then store nothing and return null.
	 */
	private Cache	mappingCache	= null;
	private String	mappingCacheName	= null;
	/**
	 * baseDirectoryPath is the first folder of the configured search order. directoryPath is the
	 * folder scanned by getObjects: either baseDirectoryPath plus the object folder name, or a
	 * location resolved through a function: setting.
	 */
	private String	baseDirectoryPath	= null;
	private String	directoryPath	= null;
	/**
	 * Both built lazily by fixPathUrlStr: the item path URL of the single object file, and the
	 * path URL prefix, ending in a separator, for items in directoryPath.
	 */
	private String	baseSpecialObjectPath	= null;
	private String	baseObjectPath	= null;
	private String											extension	= null;
	private String											publicType	= null;
	/**
	 * Milliseconds a cached wrapper stays fresh after its last refresh. It is set only for USER
	 * caching, from the user data latency tolerance; otherwise it stays 0, which makes a wrapper
	 * stale as soon as the clock moves past its refresh time.
	 */
	private long											cacheLatency	= 0;
	private String											idPrefix	= null;
	/**
	 * Public type in parentheses, e.g. "(Report)" for public type Report, appended to every item
	 * path URL built here.
	 */
	private String											objectSuffix	= null;
	private String											repositoryName	= null;
	private String											repositoryNamePattern	= null;
	private int												repositoryNameLength	= 0;
	private FilterInterface	browseFetchTransformationFilter	= null;
	private FilterInterface	browseFetchTreeFilter	= null;
	/**
	 * True when the object class is a MutableShadowableObject; reads then call ensureShadow on
	 * each object they return.
	 */
	private boolean	isShadowedObject;
	/**
	 * Set when the root folder is the users folder. userFolders then holds the folder names under
	 * the user's application home folder, and items are placed through that home folder instead of
	 * directoryPath.
	 */
	private boolean	isUserFolder	= false;
	private String[]	userFolders	= null;
	private ClassesMap											classesMap;
	private Class<?>											smartObjectClass	= null;
	/**
	 * Optional XSLT names looked up in init; dePersistObject applies the read one to entry content
	 * before unmarshalling.
	 */
	private String												readTransformXslt	= null;
	private String												writeTransformXslt	= null;
	/**
	 * Set once init has resolved the folders; getObject and getObjects return null while it is
	 * false.
	 */
	private boolean	isPersistorInit	= false;
	
	public void	setDashboardServices(DashboardServicesInterface dashboardServices) {
		this.dashboardServices = dashboardServices;
	}
	
	/**
	 * Names the entry cache; init falls back to "persistorObject" when this is not called before
	 * it.
	 */
	public void setPersistorCache(String cacheName) {
		this.entryCacheName = cacheName;
	}

	/**
	 * Names the mapping cache; init falls back to "persistorMap" when this is not called before
	 * it.
	 */
	public void setMappingCache(String cacheName) {
		this.mappingCacheName = cacheName;
	}

	@Override
	protected String getType() {
		return PERSISTOR_TYPE;
	}
	
	/**
	 * Sets up the shared OMRID services, the repository name, the caches and the users prefix,
	 * without any per-class settings; the fuller init below repeats each of these steps.
	 */
	public void init() throws Exception {
		// The inner check repeats the outer one, so a caller that waited on the lock does not redo
		// setup already finished by another.
		if (OMRIDInit == Boolean.FALSE) {
			synchronized (OMRIDInit) {
				if (OMRIDInit == Boolean.FALSE) {
					InformationServiceInterface infoService = (InformationServiceInterface) DiscoveryService
							.defaultInstance().findService(new ServiceTemplate(new Class[] { InformationServiceInterface.class }));
					OMRID.setInformationService(infoService);
					OMRID.setSecuredUser(dashboardServices.getUnrestrictedUC());
					OMRIDInit = Boolean.TRUE;
				}
			}
		}
		// Without a configured repository, the name of the last ServerInterface among the
		// unrestricted user's servers is used; any failure in that lookup is ignored and leaves
		// the name null.
		repositoryName = appConfig.getRepository();
		if (repositoryName == null) {
			try {
				DashboardContext adminDC = dashboardServices.getUnrestrictedDashboardContext();
				UserContextInterface adminUC = adminDC.getUserContext();
				List<?> servers = adminUC.getServers();
				String server_name = null;
				for (Object server : servers) {
					if (server instanceof ServerInterface) {
						server_name = ((ServerInterface)server).getName();
					}
				}
				if (server_name != null) {
					repositoryName = server_name;
				}
			}
			catch (Exception e) {}
		}
		// Derived pattern and length used by processRawPath, e.g. repository Repo gives "Repo/"
		// and 4.
		repositoryNamePattern = repositoryName + PATH_SEPARATOR;
		repositoryNameLength = repositoryName.length();
		CacheFactory cacheFactory = (CacheFactory) SpringApplicationContext.getBean("cacheFactory");
		// A missing or invalid cache is replaced by null with a warning, which turns the cache
		// helpers into no-ops instead of failing later reads.
		entryCache = cacheFactory.getCache(entryCacheName == null ? "persistorObject" : entryCacheName);
		if (entryCache == null || !entryCache.isValid()) {
			logger.warn("Failed to start persistor cache.  Performance will be negatively affected.");
			entryCache = null;
		}

		mappingCache = cacheFactory.getCache(mappingCacheName == null ? "persistorMap" : mappingCacheName);
		if (mappingCache == null || !mappingCache.isValid()) {
			logger.warn("Failed to start mapping cache.  Performance will be negatively affected.");
			mappingCache = null;
		}
		
		__USERS_OBJECT_PAT = "SBIP://" + appConfig.getMetaserver() + "/Users/";
	}
	
	/**
	 * Configures this persistor for one object class. Each setting is looked up first in
	 * overrideMapBundle, when given, and then in classesMapBundle. After the shared setup it works
	 * out the root folder, the folder or single object file that holds the objects, and the path
	 * pieces used to build item URLs. It throws when the root folder or the location cannot be
	 * determined; dashboardServices and the cache names must be set before calling it.
	 */
	public void init(Class<?> objectClass, Cache cache, ShadowBuilder shadowBuilder, String charEncoding, ClassesMap classesMapBundle,
			ClassesMap overrideMapBundle) throws Exception {
		if (OMRIDInit == Boolean.FALSE) {
			synchronized (OMRIDInit) {
				if (OMRIDInit == Boolean.FALSE) {
					InformationServiceInterface infoService = (InformationServiceInterface) DiscoveryService
							.defaultInstance().findService(new ServiceTemplate(new Class[] { InformationServiceInterface.class }));
					OMRID.setInformationService(infoService);
					OMRID.setSecuredUser(dashboardServices.getUnrestrictedUC());
					OMRIDInit = Boolean.TRUE;
				}
			}
		}

		this.objectClass = objectClass;
		classesMap = classesMapBundle;

		Class<?> smartClass = null;
		if (overrideMapBundle != null) {
			smartClass = overrideMapBundle.getSmartObjectClass(objectClass);
		}
		if (smartClass == null) {
			smartClass = classesMapBundle.getSmartObjectClass(objectClass);
		}

		// Metadata objects are later filtered with isInstance against this class, so
		// SmartDashboardComponent is used when neither bundle names one.
		smartObjectClass = smartClass != null ? smartClass : SmartDashboardComponent.class;

		entry_transform_role = null;
		if (overrideMapBundle != null) {
			entry_transform_role = overrideMapBundle.getTransformRole(objectClass);
		}
		if (entry_transform_role == null) {
			entry_transform_role = classesMapBundle.getTransformRole(objectClass);
		}

		Class<?> entryClass = null;
		if (overrideMapBundle != null) {
			entryClass = overrideMapBundle.getEntryClass(objectClass);
		}
		if (entryClass == null) {
			entryClass = classesMapBundle.getEntryClass(objectClass);
		}
		// The entry class must come from one of the bundles, and the constructor lookup throws
		// NoSuchMethodException when the class lacks the signature needed for the configured role.
		entry_class_cons = entry_transform_role == null ? entryClass.getConstructor(OMRID.class) : entryClass.getConstructor(OMRID.class, OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.class);

		this.cache = cache;

		cachingType = null;
		if (overrideMapBundle != null) {
			cachingType = overrideMapBundle.getCachingType(objectClass);
		}
		if (cachingType == null) {
			cachingType = classesMapBundle.getCachingType(objectClass);
		}
		// USER caching also sets cacheLatency. CONFIG caching leaves it at 0, and config objects
		// are instead reloaded by the update thread when their modify date changes.
		if (Persistor.CACHING_TYPE.USER == cachingType) {
			isUserCachingType = true;
			isConfigCachingType = false;
			cacheLatency = appConfig.getUserDataLatencyTolerance();
		}
		else if (Persistor.CACHING_TYPE.CONFIG == cachingType) {
			isUserCachingType = false;
			isConfigCachingType = true;
		}
		else {
			isUserCachingType = false;
			isConfigCachingType = false;
		}

		this.shadowBuilder = shadowBuilder;
		this.charEncoding = charEncoding;

		extension = null;
		if (overrideMapBundle != null) {
			extension = overrideMapBundle.getObjectExtension(objectClass);
		}
		if (extension == null) {
			extension = classesMapBundle.getObjectExtension(objectClass);
		}
		// The id prefix is the extension upper-cased without a leading dot, e.g. ".abc" gives
		// "ABC", or "BID" when no extension is set.
		idPrefix = extension != null ? extension.toUpperCase() : "BID";
		if (idPrefix.charAt(0) == '.') {
			idPrefix = idPrefix.substring(1);
		}

		publicType = null;
		if (overrideMapBundle != null) {
			publicType = overrideMapBundle.getObjectPublicType(objectClass);
		}
		if (publicType == null) {
			publicType = classesMapBundle.getObjectPublicType(objectClass);
		}
		objectSuffix = "(" + publicType + ")";

		objectFile = null;
		if (overrideMapBundle != null) {
			objectFile = overrideMapBundle.getObjectFile(objectClass);
		}
		if (objectFile == null) {
			objectFile = classesMapBundle.getObjectFile(objectClass);
		}

		readTransformXslt = null;
		if (overrideMapBundle != null) {
			readTransformXslt = overrideMapBundle.getReadTransformXslt(objectClass);
		}
		if (readTransformXslt == null) {
			readTransformXslt = classesMapBundle.getReadTransformXslt(objectClass);
		}

		writeTransformXslt = null;
		if (overrideMapBundle != null) {
			writeTransformXslt = overrideMapBundle.getWriteTransformXslt(objectClass);
		}
		if (writeTransformXslt == null) {
			writeTransformXslt = classesMapBundle.getWriteTransformXslt(objectClass);
		}

		repositoryName = appConfig.getRepository();
		if (repositoryName == null) {
			try {
				DashboardContext adminDC = dashboardServices.getUnrestrictedDashboardContext();
				UserContextInterface adminUC = adminDC.getUserContext();
				List<?> servers = adminUC.getServers();
				String server_name = null;
				for (Object server : servers) {
					if (server instanceof ServerInterface) {
						server_name = ((ServerInterface)server).getName();
					}
				}
				if (server_name != null) {
					repositoryName = server_name;
				}
			}
			catch (Exception e) {}
		}
		repositoryNamePattern = repositoryName + PATH_SEPARATOR;
		repositoryNameLength = repositoryName.length();
		__USERS_OBJECT_PAT = "SBIP://" + appConfig.getMetaserver() + "/Users/";

		isShadowedObject = MutableShadowableObject.class.isAssignableFrom(objectClass);
		// Both filters are built once here and reused by every browse fetch; the update thread
		// takes the Transformation filter from this instance.
		browseFetchTransformationFilter = new Filter();
		browseFetchTransformationFilter.setOMRTemplate(BROWSEFETCH_TRANSFORMATION_FILTER_TEMPLATE);

		browseFetchTreeFilter = new Filter();
		browseFetchTreeFilter.setOMRTemplate(BROWSEFETCH_TREE_FILTER_TEMPLATE);

		CacheFactory cacheFactory = (CacheFactory) SpringApplicationContext.getBean("cacheFactory");
		entryCache = cacheFactory.getCache(entryCacheName == null ? "persistorObject" : entryCacheName);
		if (entryCache == null || !entryCache.isValid()) {
			logger.warn("Failed to start persistor cache.  Performance will be negatively affected.");
			entryCache = null;
		}

		mappingCache = cacheFactory.getCache(mappingCacheName == null ? "persistorMap" : mappingCacheName);
		if (mappingCache == null || !mappingCache.isValid()) {
			logger.warn("Failed to start mapping cache.  Performance will be negatively affected.");
			mappingCache = null;
		}

		// A root folder is required. SYSTEM, PRODUCTS and EVENTGEN select their config folders,
		// and any other value selects the users folder.
		Persistor.ROOT_FOLDER rootFolder = null;
		if (overrideMapBundle != null) {
			rootFolder = overrideMapBundle.getObjectRootFolder(objectClass);
		}
		if (rootFolder == null) {
			rootFolder = classesMapBundle.getObjectRootFolder(objectClass);
		}
		if (rootFolder == null) {
			throw new Exception("Failed to initialize Report based persistence for " + objectClass.getSimpleName() + " (root folder not specified)");
		}

		String configParameter;
		if (rootFolder == Persistor.ROOT_FOLDER.SYSTEM) {
			configParameter = appConfig.getConfigSystemFolder();
		}
		else if (rootFolder == Persistor.ROOT_FOLDER.PRODUCTS) {
			configParameter = appConfig.getConfigProductsFolder();
		}
		else if (rootFolder == Persistor.ROOT_FOLDER.EVENTGEN) {
			configParameter = appConfig.getConfigEventGenSystemFolder();
		}
		else {
			configParameter = appConfig.getConfigUsersFolder();
			isUserFolder = true;
		}
		if (configParameter != null && configParameter.length() >= 0) {
			// getRootFolders picks the entry for this persistor type from the configured value,
			// and a leading separator is dropped so later joins produce relative paths.
			configParameter = DashboardUtil.getRootFolders(configParameter, PERSISTOR_TYPE);
			if (configParameter.charAt(0) == PATH_SEPARATOR_CHAR) {
				configParameter = configParameter.substring(1);
			}
			if (isUserFolder) {
				// User folders must contain the "{USER_HOME_APP}/" marker, and p + 16 skips its 16
				// characters, so "Apps/{USER_HOME_APP}/Dash/Items" yields userFolders Dash and
				// Items.
				int p = configParameter.indexOf("{USER_HOME_APP}/");
				if (p < 0) {
					throw new Exception("Failed to initialize Report based persistence for " + objectClass.getSimpleName() + " (root folder not specified correctly)");
				}
				userFolders = configParameter.substring(p + 16).split(PATH_SEPARATOR);
			}
			else {
				// Only the first folder of the search order becomes baseDirectoryPath, which stays
				// null when the order is empty.
				List<String> baseDirectoryPaths = DashboardUtil.getSearchOrder(configParameter);
				if (baseDirectoryPaths != null && baseDirectoryPaths.size() > 0) {
					baseDirectoryPath = baseDirectoryPaths.get(0);
				}
			}
		}

		// The object folder name selects one of four layouts. Null means a single object file in
		// baseDirectoryPath, and an empty name with a users root means items sit directly in the
		// user folders. A "function:" name resolves the folder at run time, and any other name is
		// a subfolder of baseDirectoryPath.
		String objectFolderName = null;
		if (overrideMapBundle != null) {
			objectFolderName = overrideMapBundle.getObjectFolder(objectClass);
		}
		if (objectFolderName == null) {
			objectFolderName = classesMapBundle.getObjectFolder(objectClass);
		}

		if (objectFolderName == null) {
			if (objectFile == null) {
				throw new Exception("Insufficient data to initialize Report based persistence for "	+ objectClass.getSimpleName());
			}
			else if (baseDirectoryPath == null) {
				throw new Exception("Failed to initialize Report based persistence for "	+ objectClass.getSimpleName());
			}
			// The single-file layout ends here; it needs both objectFile and baseDirectoryPath,
			// and reads resolve the file through baseSpecialObjectPath.
			super._init();
			isPersistorInit = true;
			return;
		}
		else if (objectFolderName.length() == 0) {
			// The user-folder returns here and below mark the persistor ready without calling
			// super._init. An empty name with a non-user root continues, and the join below then
			// adds an empty folder name to baseDirectoryPath.
			if (isUserFolder) {
				isPersistorInit = true;
				return;
			}
		}
		else if (objectFolderName.startsWith("function:")) {
			try {
				// folders[0] names a no-argument method of appConfig, and folders[1], when
				// present, names the default folder.
				String[] folders = parseFolders(objectFolderName);
				String defaultFolderName = (folders == null || folders.length <= 1 ? null : folders[1]);
				// For user roots the default folder name is appended to userFolders as one more
				// level; it is null when parseFolders gave a single element.
				if (isUserFolder) {
					String[] newFolders =  new String[userFolders.length + 1];
					System.arraycopy(userFolders, 0, newFolders, 0, userFolders.length);
					newFolders[newFolders.length - 1] = defaultFolderName;
					userFolders = newFolders;
					isPersistorInit = true;
					return;
				}
				else {
					String locationConfig = null;
					try {
						// Found by reflection on the declared method; a missing method or a
						// failing call is ignored and treated as no configured location.
						Method method = appConfig.getClass().getDeclaredMethod(folders[0]);
						locationConfig = (String) method.invoke(appConfig);
					}
					catch (Exception e) {}
					if (locationConfig != null) {
						// The method's value is a comma-separated list. The first entry without
						// "=" wins, or else the first "report=..." entry, ignoring case; e.g.
						// "other=A/B,report=C/D" gives directoryPath C/D.
						String[] locations = locationConfig.split(",");
						for (String location : locations) {
							String[] parts = location.split("=");
							if (parts.length == 1) {
								directoryPath = parts[0];
								break;
							}
							else if (parts.length == 2 && PERSISTOR_TYPE.equalsIgnoreCase(parts[0])) {
								directoryPath = parts[1];
								break;
							}
						}
						// Without a matching entry the default folder under the config root is
						// used, e.g. root Sys and default Items give Sys/Items; without a default
						// the configuration is rejected.
						if (directoryPath == null) {
							if (defaultFolderName == null) {
								throw new Exception("Incorrect configuration for " + folders[0] + "().");
							}
							directoryPath = configParameter + PATH_SEPARATOR + defaultFolderName;
						}
					}
					else {
						if (defaultFolderName == null) {
							throw new Exception("Incorrect configuration for " + folders[0] + "().");
						}
						directoryPath = configParameter + PATH_SEPARATOR + defaultFolderName;
					}
				}
				// Kept as a "function:" marker so that the join below does not overwrite
				// directoryPath.
				objectFolderName = "function:";
			}
			catch (Exception e) {
				throw new Exception("Failed to initialize Report based persistence for " + objectClass.getSimpleName());
			}
		}
		if (!objectFolderName.startsWith("function:")) {
			// A missing base directory only logs a warning here; directoryPath stays null, and
			// getObjects then returns null for the default location.
			if (baseDirectoryPath == null) {
				logger.warn("Failed to initialize Report based persistence for " + objectClass.getSimpleName() + " (no based directory is provided).");
			}
			else {
				directoryPath = baseDirectoryPath + PATH_SEPARATOR + objectFolderName;
			}
		}
		isPersistorInit = true;
		super._init();
	}

	private String makeEntityKeyForItem(String key) {
		return publicType + "+omi://" + appConfig.getRepository() + PATH_SEPARATOR + "reposname=" + appConfig.getRepository() + PATH_SEPARATOR + OBJECT_METADATA_TYPE + ";id=" + key;
	}

	// the object id is the trailing 17 characters of the entity key
	private String getKeyFromEntityKey(String key) {
		return key.substring(key.length() - 17);
	}

	/**
	 * The same "_i" key names metadata in the session and in the entry cache, where it sits beside
	 * the "_e" key of the entry adapter for the same path.
	 */
	private String makeCacheKeyForMetadataItem(String pathUrlStr) {
		return INTERFACE_INFIX + pathUrlStr;
	}

	private String makeCacheKeyForEntryItem(String pathUrlStr) {
		return ENTRY_INFIX + pathUrlStr;
	}

	/**
	 * The mapping cache is shared by all users and holds both directions, so callers put and
	 * remove each pair twice, once per direction.
	 */
	private void putMappingIntoCache(String key, String value) {
		if (mappingCache != null) {
			mappingCache.put(key, value);
		}
	}

	private String getMappingFromCache(String key) {
		return mappingCache == null ? null : (String) mappingCache.get(key);
	}

	private String removeMappingFromCache(String key) {
		return mappingCache == null ? null : (String) mappingCache.remove(key);
	}

	/**
	 * Home folder path URLs live in the shared mapping cache under the user name plus "_h", so one
	 * user's lookup is reused across sessions.
	 */
	private String getUserHomeFolderPathUrl(String userId) {
		return mappingCache != null ? (String) mappingCache.get(userId + HOME_SUFFIX) : null;
	}
 
	private void putUserHomeFolderPathUrl(String userId, String path) {
		if (mappingCache != null) {
			mappingCache.put(userId + HOME_SUFFIX, path);
		}
	}

	/**
	 * Metadata is cached per HTTP session. getSession() creates a session when none exists, and
	 * without a request nothing is stored or found.
	 */
	private void putCachedMetadataToSession(DashboardContext ctx, String key, TimestampedCachedObject object) {
		HttpServletRequest request = ctx.getHttpServletRequest();
		if (request != null) {
			request.getSession().setAttribute(key, object);
		}
	}

	private TimestampedCachedObject getCachedMetadataFromSession(DashboardContext ctx, String key) {
		HttpServletRequest request = ctx.getHttpServletRequest();
		return request == null ? null : (TimestampedCachedObject) request.getSession().getAttribute(key);
	}

	private void removeCachedMetadataFromSession(DashboardContext ctx, String key) {
		HttpServletRequest request = ctx.getHttpServletRequest();
		if (request != null) {
			request.getSession().removeAttribute(key);
		}
	}

	/**
	 * The entry cache is not per session, so entries and admin metadata stored here are reused for
	 * all users.
	 */
	private void putObjectToEntryCache(Object key, TimestampedCachedObject object) {
		if (entryCache != null) {
			entryCache.put(key, object);
		}
	}

	private TimestampedCachedObject getObjectFromEntryCache(String key) {
		return entryCache != null ? (TimestampedCachedObject) entryCache.get(key) : null;
	}

	private TimestampedCachedObject removeObjectFromEntryCache(String key) {
		return entryCache != null ? (TimestampedCachedObject) entryCache.remove(key) : null;
	}

	private String processRawPath(String rawPath) {
		String path;
		if (rawPath.startsWith("SBIP://")) {
			if (rawPath.startsWith(repositoryNamePattern, 7)) {
				path = "SBIP://" + appConfig.getMetaserver() + rawPath.substring(repositoryNameLength + 7);
			}
			else {
				path = rawPath;
			}
		}
		else {
			if (rawPath.startsWith(PATH_SEPARATOR)) {
				path =  "SBIP://" + appConfig.getMetaserver() + rawPath;
			}
			else {
				path =  "SBIP://" + appConfig.getMetaserver() + PATH_SEPARATOR + rawPath;
			}
		}
		return path;
	}

	private PathUrl makeDirPathUrl(String rawPath) {
		String dirPath = processRawPath(rawPath);
		return new PathUrl(dirPath.endsWith(FOLDER_SUFFIX_TAG) ? dirPath : (dirPath + FOLDER_SUFFIX_TAG));
	}

	private PathUrl makeItemPathUrl(String rawPath) {
		String entryPath = processRawPath(rawPath);
		if (!entryPath.endsWith(objectSuffix)) {
			if (extension == null) {
				entryPath += objectSuffix;
			}
			else if (entryPath.endsWith(extension)) {
				entryPath += objectSuffix;
			}
			else {
				entryPath += extension + objectSuffix;
			}
		}
		return new PathUrl(entryPath);
	}

	/**
	 * Builds an item URL under the current user's application home folder: the home path without
	 * its "(Folder)" tag, then each entry of userFolders, then the name with the extension added.
	 * The home path comes from the mapping cache when present and from the metaserver otherwise,
	 * and any failure returns null.
	 */
	private PathUrl makeUserItemPathUrl(DashboardContext ctx, String simplePath) {
		if (!simplePath.endsWith(extension)) {
			simplePath += extension;
		}
		String userHomeFolderPathUrlString = null;
		String user = ctx.getUser();
		// An empty user name in the dashboard context falls back to the name from the user
		// context; a RemoteException there leaves it as it was.
		if (user == null || user.length() == 0) {
			try {
				user = ctx.getUserContext().getName();
			}
			catch (RemoteException e) {}
		}
		userHomeFolderPathUrlString = getUserHomeFolderPathUrl(user);
		if (userHomeFolderPathUrlString != null) {
			int pos = userHomeFolderPathUrlString.lastIndexOf(FOLDER_SUFFIX_TAG);
			if (pos > 0) {
				userHomeFolderPathUrlString = userHomeFolderPathUrlString.substring(0, pos);
			}
			for (String part : userFolders) {
				userHomeFolderPathUrlString  += PATH_SEPARATOR + part;
			}
			return makeItemPathUrl(userHomeFolderPathUrlString + PATH_SEPARATOR + simplePath);
		}
		FolderInterface folder = null;
		try {
			ServerInterface svr = getServerInterface(ctx);
		    try {
		    	folder = svr.getHomeFolder(user, UserFolderType.APPFOLDER, null, true);
		    }
			catch (Exception e) {
				String userid = ctx.getFixedUserId();
				String[] useridParts = userid.split("\\\\");
		    	folder = svr.getHomeFolder(useridParts[useridParts.length - 1],	UserFolderType.APPFOLDER, null, true);
			}
			// The mapping cache had no entry on this path, so the fetched path is stored first,
			// with its tag, before the tag is stripped for building.
			if (userHomeFolderPathUrlString == null) {
				userHomeFolderPathUrlString = folder.getPathUrl().toString();
				putUserHomeFolderPathUrl(user, userHomeFolderPathUrlString);
				int pos = userHomeFolderPathUrlString.lastIndexOf(FOLDER_SUFFIX_TAG);
				if (pos > 0) {
					userHomeFolderPathUrlString = userHomeFolderPathUrlString.substring(0, pos);
				}
			}
			for (String part : userFolders) {
				userHomeFolderPathUrlString  += PATH_SEPARATOR + part;
			}
			return makeItemPathUrl(userHomeFolderPathUrlString + PATH_SEPARATOR + simplePath);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the folder under the user's application home folder named by userFolders followed by
	 * the non-empty parts of homePath, creating each missing level; e.g. userFolders Dash and
	 * homePath "a//b" walk Dash, a and b. It fetches the home folder from the server on each call,
	 * since the walk needs folder objects, and any failure returns null.
	 */
	private FolderInterface getUserHomeFolderInterface(DashboardContext ctx, String homePath) {
		String[] folderParts = userFolders;
		if (homePath != null) {
			// The list from Arrays.asList is copied into an ArrayList so that extra parts can be
			// added to it.
			List<String> newParts = new ArrayList<String>(Arrays.asList(folderParts));
			if (homePath != null && homePath.length() > 0) {
				String[] additionalParts = homePath.split("/");
				for (String additionalPart : additionalParts) {
					if (additionalPart.length() != 0) {
						newParts.add(additionalPart);
					}
				}
			}
			folderParts = new String[newParts.size()];
			newParts.toArray(folderParts);
		}
		String userHomeFolderPathUrlString = null;
		String user = ctx.getUser();
		if (user == null || user.length() == 0) {
			try {
				user = ctx.getUserContext().getName();
			}
			catch (RemoteException e) {}
		}
		userHomeFolderPathUrlString = getUserHomeFolderPathUrl(user);

		FolderInterface folder = null;
		try {
			ServerInterface svr = getServerInterface(ctx);
		    try {
		    	folder = svr.getHomeFolder(user, UserFolderType.APPFOLDER, null, true);
		    }
			catch (Exception e) {
				String userid = ctx.getFixedUserId();
				String[] useridParts = userid.split("\\\\");
		    	folder = svr.getHomeFolder(useridParts[useridParts.length - 1],	UserFolderType.APPFOLDER, null, true);
			}
			if (userHomeFolderPathUrlString == null) {
				userHomeFolderPathUrlString = folder.getPathUrl().toString();
				putUserHomeFolderPathUrl(user, userHomeFolderPathUrlString);
			}

			int pos = userHomeFolderPathUrlString.lastIndexOf(FOLDER_SUFFIX_TAG);
			if (pos > 0) {
				userHomeFolderPathUrlString = userHomeFolderPathUrlString.substring(0, pos);
			}
			for (String part : folderParts) {
				userHomeFolderPathUrlString  += PATH_SEPARATOR + part;
				// An existing subfolder is reused, and a missing one is created and attached
				// before descending, so repeated calls build the chain only once.
				if (folder.hasDuplicateSubfolder(part)) {
					folder = folder.getSubfolder(part);
				}
				else {
					FolderInterface subFolder = folder.makeSubfolder(part);
					folder.addSubfolder(subFolder);
					folder = subFolder;
				}
			}
			return folder;
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Looks a folder up by URL without session caching; a failure is logged and returns null.
	 */
	private FolderInterface getFolderInterface(DashboardContext ctx, PathUrl pathUrl) {
		RepositoryInterface repoIntf = getRepositoryInterface(ctx);
		if (repoIntf == null) {
			return null;
		}
		FolderInterface folder = null;
		try {
			folder = (FolderInterface) getMetadataInterfaceByPath(ctx, repoIntf, pathUrl);
		}
		catch (Exception e) {
			logger.warn("Unable to get the folder object for " + pathUrl.toString(), e);
		}
		return folder;
	}

	/**
	 * Looks a folder up by raw path and keeps it in the session under its "_i" key. A cached
	 * folder is dropped when isObjectAlive reports false, but kept when that check throws. On a
	 * miss the folder is fetched, its URL and entity key are mapped both ways, and it is cached
	 * with the modify date from a tree browse fetch. When that browse fetch fails the folder is
	 * still returned, only not cached.
	 */
	private FolderInterface getFolderInterface(DashboardContext ctx, String rawPath) {
		RepositoryInterface repoIntf = getRepositoryInterface(ctx);
		if (repoIntf == null) {
			return null;
		}

		PathUrl pathUrl = makeDirPathUrl(rawPath);
		String pathUrlString = pathUrl.toString();
		String cacheKey = makeCacheKeyForMetadataItem(pathUrlString);
		FolderInterface folder = null;
		TimestampedCachedObject tco = getCachedMetadataFromSession(ctx, cacheKey);
		if (tco != null) {
			folder = (FolderInterface) tco.getObject();
			try {
				if (!folder.isObjectAlive()) {
					folder = null;
				}
			}
			catch (Exception e) {}
		}
		if (folder == null) {
			try {
				folder = (FolderInterface) getMetadataInterfaceByPath(ctx, repoIntf, pathUrl);
				// A null lookup result makes this call throw, which is logged below and returns
				// null.
				String entityKey = folder.getEntityKey();
				putMappingIntoCache(pathUrlString, entityKey);
				putMappingIntoCache(entityKey, pathUrlString);

				try {
					BrowseMetadataInterface bmi = repoIntf.browseFetch(entityKey, browseFetchTreeFilter);
					if (bmi != null) {
						putCachedMetadataToSession(ctx, cacheKey, new TimestampedCachedObject(bmi.getModifyDate(), cacheLatency, folder));
					}
				}
				catch (Exception e) {}
			}
			catch (Exception e) {
				logger.warn("Unable to get the folder object for " + pathUrl.toString(),	e);
			}
		}
		return folder;
	}

	/**
	 * Non-user persistors with paths outside the users area use a direct path lookup. Otherwise
	 * the path is searched with a PathFilter bound to the user's auth server: no match gives null
	 * and a single match is returned. Among several matches, the first instance of
	 * smartObjectClass wins, else the first match.
	 */
	private MetadataInterface getMetadataInterfaceByPath(DashboardContext ctx, RepositoryInterface repoIntf, PathUrl pathUrl) throws Exception {
		if (!isUserFolder && !pathUrl.toString().startsWith(__USERS_OBJECT_PAT)) {
			return repoIntf.getObjectByPath(pathUrl);
		}
		UserContextInterface uci = ctx.getUserContext();
		if (uci == null) {
			return repoIntf.getObjectByPath(pathUrl);
		}
		PathFilter filter = new PathFilter(pathUrl, (MetadataServerInterface) uci.getAuthServer());
		List<MetadataInterface> mis = repoIntf.search(filter);
		if (mis == null || mis.size() == 0) {
			return null;
		}
		if (mis.size() == 1) {
			return mis.get(0);
		}
		for (MetadataInterface mi : mis) {
			if (smartObjectClass == null || smartObjectClass.isInstance(mi)) {
				return mi;
			}
		}
		return mis.get(0);
	}

	/**
	 * Gets metadata through the admin context, cached in the entry cache under the "_i" key. With
	 * bypassCache a cached value is reused only when its timestamp equals currentTimestamp;
	 * without it, a fresh value or one with an equal timestamp is reused. Otherwise the cached
	 * metadata is refreshed and re-stamped; if that fails it is dropped and fetched by entity key,
	 * then by path. Null means every attempt failed.
	 */
	private MetadataInterface getAdminMetadataInterface(DashboardContext ctx, String entityKey, PathUrl entityUrl, long currentTimestamp, boolean bypassCache) {
		RepositoryInterface repoIntf = getRepositoryInterface(ctx);
		if (repoIntf == null) {
			return null;
		}
		String pathUrlStr = entityUrl.toString();
		String cacheKey = makeCacheKeyForMetadataItem(pathUrlStr);
		TimestampedCachedObject tco = getObjectFromEntryCache(cacheKey);
		if (tco != null) {
			if (bypassCache) {
				if (tco.getTimestamp() == currentTimestamp) {
					tco.setRefreshed();
					putObjectToEntryCache(cacheKey, tco);
					return (MetadataInterface) tco.getObject();
				}
			}
			else {
				if (!tco.isStale()) {
					return (MetadataInterface) tco.getObject();
				}
				else if (tco.getTimestamp() == currentTimestamp) {
					tco.setRefreshed();
					putObjectToEntryCache(cacheKey, tco);
					return (MetadataInterface) tco.getObject();
				}
			}
			// Refreshing keeps the same metadata instance and records currentTimestamp, so the
			// next call with that timestamp reuses it without another refresh.
			try {
				MetadataInterface mi = (MetadataInterface) tco.getObject();
				mi.refresh();
				tco.updateObject(mi);
				tco.updateTimestamp(currentTimestamp);
				tco.setRefreshed();
				putObjectToEntryCache(cacheKey, tco);
				return mi;
			}
			catch (Exception e) {
				removeObjectFromEntryCache(cacheKey);
			}
		}
		try {
			// A fetch by entity key is tried before the path lookup; its failure is ignored so
			// that the path lookup still runs.
			MetadataInterface metadata = repoIntf.fetch(entityKey);
			if (metadata != null) {
				putObjectToEntryCache(cacheKey, new TimestampedCachedObject(currentTimestamp, cacheLatency, metadata));
				return metadata;
			}
		}
		catch (Exception e) {}
		try {
			MetadataInterface metadata = getMetadataInterfaceByPath(ctx, repoIntf, entityUrl);
			if (metadata == null) {
				return null;
			}
			putObjectToEntryCache(cacheKey, new TimestampedCachedObject(currentTimestamp, cacheLatency, metadata));
			return metadata;
		}
		catch (Exception e) {
			logger.warn("Unable to get the metadata object for " + pathUrlStr, e);
			return null;
		}
	}

	/**
	 * Creates an entry instance through the constructor chosen in init, bound to the repository's
	 * OMRID. It serves as the template for newServiceObject, and is null, with an error logged,
	 * when the repository or the constructor fails.
	 */
	private OMRGeneralEntry getEntryInstantiatorObject(DashboardContext ctx) {
		OMRGeneralEntry oge = null;
		try {
			Repository repository = getRepository(ctx, true);
			// The repository must be an OMRRepository; any other kind makes the cast fail and the
			// method return null.
			OMRID reposOMRID = ((OMRRepository)repository).getOMRID();
			if (entry_transform_role == null) {
				oge = (OMRGeneralEntry)entry_class_cons.newInstance(reposOMRID);
			}
			else {
				oge = (OMRGeneralEntry)entry_class_cons.newInstance(reposOMRID, entry_transform_role);
			}
		}
		catch (Exception e) {
			logger.error("Error in creating entry instantiator object.", e);
		}
		return oge;
	}

	/**
	 * Smart metadata builds its service object from the instantiator so that the entry gets the
	 * configured entry class. If that yields nothing or throws, the plain newServiceObject is
	 * used, and AdapterFactory wraps the result as an entry.
	 */
	private EntryInterface getEntryFromMetadata(DashboardContext ctx, MetadataInterface mi) throws Exception {
		Object serviceObject = null;
		if (mi instanceof SmartDashboardFrameworkInterface) {
			try {
				serviceObject = ((SmartDashboardFrameworkInterface)mi).newServiceObject(getEntryInstantiatorObject(ctx));
			}
			catch (Exception e) {}
		}
		if (serviceObject == null) {
			serviceObject = mi.newServiceObject();
		}
		return AdapterFactory.adaptEntry(serviceObject);
	}

	/**
	 * Repository for admin contexts, shared by all requests once obtained. Other contexts keep
	 * theirs as the "BidRepository" request attribute, so each new request builds its own.
	 */
	private Repository adminRepository = null;
	private Repository getRepository(final DashboardContext ctx, boolean bypassCache) {
		if (ctx.isDashboardAdminContext() && adminRepository != null) {
			return adminRepository;
		}
		String cacheKey = "BidRepository";
		Repository repository = null;
		HttpServletRequest request = ctx.getHttpServletRequest();
		if (request != null) {
			repository = (Repository) request.getAttribute(cacheKey);
			if (repository != null) {
				return repository;
			}
		}
		try {
			RepositoryFactory repositoryFactory = new RepositoryFactory(ctx.getSessionContext());
			repository = repositoryFactory.getReportRepository(appConfig.getRepository());
			if (ctx.isDashboardAdminContext()) {
				adminRepository = repository;
			}
			else if (request != null) {
				request.setAttribute(cacheKey, repository);
			}
		}
		catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("Failed to obtain repository for user " + ctx.getFixedUserId(), e);
			}
		}

		return repository;
	}

	/**
	 * Caches the user's RepositoryInterface in the HTTP session under REPOSITORY_INTERFACE, or in
	 * the request when no session is given, and calls through uncached when there is no request. A
	 * null result leaves nothing cached, so the lookup repeats on the next call.
	 */
	private RepositoryInterface getUserRepositoryInterface(DashboardContext ctx) {
		HttpServletRequest request = ctx.getHttpServletRequest();
		if (request == null) {
			return getRepositoryInterface(ctx);
		}
		HttpSession session = request.getSession();
		if (session == null) {
			RepositoryInterface ri = (RepositoryInterface)request.getAttribute(REPOSITORY_INTERFACE);
			if (ri != null) {
				return ri;
			}
			ri = getRepositoryInterface(ctx);
			request.setAttribute(REPOSITORY_INTERFACE, ri);
			return ri;
		}
		RepositoryInterface ri = (RepositoryInterface)session.getAttribute(REPOSITORY_INTERFACE);
		if (ri != null) {
			return ri;
		}
		ri = getRepositoryInterface(ctx);
		session.setAttribute(REPOSITORY_INTERFACE, ri);
		return ri;
	}

	private RepositoryInterface getRepositoryInterface(DashboardContext ctx) {
		return getRepositoryInterface(ctx.getUserContext());
	}
	/*
	 * Returns null if no repositories or if repository service is not started. 
	 */
	private RepositoryInterface getRepositoryInterface(UserContextInterface ctx) {
		// The repository named in the config is tried first; failing that, the first
		// RepositoryInterface in the user's repository list is returned.
		RepositoryInterface repository;
		try {
			repository = ctx.getRepository(appConfig.getRepository());
			if (repository != null) {
				return repository;
			}
		}
		catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("Failed to obtain repository interface for user.", e);
			}
		}

		try {
			for (Object repo : ctx.getRepositories()) {
				if (repo instanceof RepositoryInterface) {
					return (RepositoryInterface) repo;
				}
			}
			if (logger.isErrorEnabled()) {
				logger.error("Failed to obtain repository interface for user.");
			}
			return null;
		}
		catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("Failed to obtain repository interface for user.", e);
			}
		}
		return null;
	}

	/**
	 * Returns the metaserver's ServerInterface for the user, or null when there is no user context
	 * or the lookup fails.
	 */
	private ServerInterface getServerInterface(DashboardContext ctx) {
		UserContextInterface uci = ctx.getUserContext();
		if (uci == null) {
			return null;
		}
		ServerInterface si = null;
		try {
			si = uci.getServer(appConfig.getMetaserver());
		}
		catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("Unable to get ServerInterface for user " + ctx.getFixedUserId());
			}
		}
		return si;
	}

	/**
	 * Returns the repository modify date of the object at location, or INVALID_TIMESTAMP when the
	 * location has no key or the lookup fails. For CONFIG caching the first call starts the update
	 * thread, and the timestamp of a cached object with the same path is returned without
	 * contacting the repository. Otherwise a browse fetch on the entity key built from the key
	 * supplies the date.
	 */
	public long getCurrentTimestamp(DashboardContext ctx, XMLContext xmlContext, ObjectLocation location) {
		if (location == null || location.getKey() == null) {
			return INVALID_TIMESTAMP;
		}

		if (isConfigCachingType) {
			if (!isConfigDataCachingInitialized) {
				isConfigDataCachingInitialized = true;
				initializeConfigDataCaching(xmlContext);
			}
			String path = location.getPath();
			if (path != null) {
				TimestampedCachedObject cachedObject = (TimestampedCachedObject) cache.get(path);
				if (cachedObject != null) {
					return cachedObject.getTimestamp();
				}
			}
		}

		String key = location.getKey();
		String entityKey = makeEntityKeyForItem(key);
		try {
			RepositoryInterface ri = getRepositoryInterface(ctx);
			BrowseMetadataInterface bmi = ri.browseFetch(entityKey, browseFetchTransformationFilter);
			return bmi.getModifyDate();
		}
		catch (Exception e) {
			return INVALID_TIMESTAMP;
		}
	}

	/**
	 * The thread's constructor runs one full cache update before start is called, so the cache is
	 * filled by the time this returns when that update succeeds.
	 */
	private void initializeConfigDataCaching(XMLContext xmlContext) {
		ConfigDataUpdateThread thread = new ConfigDataUpdateThread(this, xmlContext.createUnmarshaller());
		thread.start();
	}

	public List<Object> getObjects(DashboardContext ctx, XMLContext xmlContext) {
		return getObjects(ctx, xmlContext, null, false);
	}

	public List<Object> getObjects(DashboardContext ctx, XMLContext xmlContext, boolean bypassCache) {
		return getObjects(ctx, xmlContext, null, bypassCache);
	}

	public List<Object> getObjects(DashboardContext ctx, XMLContext xmlContext, String path) {
		return getObjects(ctx, xmlContext, path, false);
	}

	/**
	 * Loads each object of this type in the folder at path, or in directoryPath when path is null.
	 * It returns null on setup failures and for an empty or unreadable folder, and otherwise a
	 * list, possibly empty, of objects from cache or repository. For CONFIG caching it returns the
	 * cached objects only, and null when the cache is empty.
	 */
	public List<Object> getObjects(DashboardContext ctx, XMLContext xmlContext, String path, boolean bypassCache) {
		if (!isPersistorInit) {
			logger.error("Persistor for " + publicType + " has not completed initialization, future calls might still succeed.");
			return null;
		}
		List<Object> validObjects = new ArrayList<Object>();

		if (isConfigCachingType) {
			if (!isConfigDataCachingInitialized) {
				isConfigDataCachingInitialized = true;
				initializeConfigDataCaching(xmlContext);
			}

			List<Object> keys = cache.getKeys();
			if (keys == null || keys.size() == 0) {
				return null;
			}

			for (Object key : keys) {
				Object object = cache.get(key);
				if (object == null || !(object instanceof TimestampedCachedObject)) {
					continue;
				}
				validObjects.add(((TimestampedCachedObject) object).getObject());
			}
			return validObjects;
		}

		// The listing uses the caller's repository interface, kept in the session by
		// getUserRepositoryInterface.
		RepositoryInterface repoIntf = getUserRepositoryInterface(ctx);
		if (repoIntf == null) {
			logger.error("Failed to get context to get " + publicType + " objects.");
			return null;
		}
		if (path == null) {
			path = directoryPath;
		}
		if (path == null) {
			logger.warn("Failed to load objects from location: NULL");
			return null;
		}

		// Content is read through the unrestricted context while the folder is listed through the
		// caller's repository, so the caller's view decides which items appear.
		DashboardContext adminCtx = null;
		try {
			adminCtx = dashboardServices.getUnrestrictedDashboardContext();
		}
		catch (Exception e) {
			logger.error("Failed to get admin context to get " + publicType + " objects.", e);
			return null;
		}

		PathUrl pathUrl = makeDirPathUrl(path);
		String pathUrlStr = pathUrl.toString();
		String baseObjectUrl = pathUrlStr.substring(0, pathUrlStr.lastIndexOf(FOLDER_SUFFIX_TAG)) + PATH_SEPARATOR;
		TimestampedCachedObject cachedBrowseChild;
		long browseChildTimestamp;
		String browseChildEntityKey;
		String browseChildUrlStr;
		String browseChildMetaKey;
		// Fast path, taken once the folder's entity key is in the mapping cache. One browse fetch
		// of the folder returns its members with names, types and modify dates, so the children
		// need no separate lookups. Any failure falls through to the folder walk below.
		String entityKey = getMappingFromCache(pathUrlStr);
		if (entityKey != null) {
			try {
				BrowseMetadataInterface bmi = repoIntf.browseFetch(entityKey, null);
				if (bmi != null) {
					List<BrowseMetadataInterface> browseChildren = bmi.getMembers();
					if (browseChildren != null) {
						MetadataInterface objectMI = null;
						for (BrowseMetadataInterface browseChild : browseChildren) {
							if (browseChild.isAFolder() || !browseChild.getSmartType().equals(publicType)) {
								continue;
							}
							browseChildUrlStr = baseObjectUrl + browseChild.getName() + objectSuffix;
							browseChildTimestamp = browseChild.getModifyDate();
							browseChildEntityKey = browseChild.getISEntityKey();
							cachedBrowseChild = (cache == null ? null : (TimestampedCachedObject) cache.get(browseChildUrlStr));
							// Cache rule used throughout: an unchanged modify date refreshes and
							// reuses the cached object. A changed date reloads when the cached
							// object is stale or bypassCache is set, and otherwise reuses it until
							// it goes stale.
							if (cachedBrowseChild != null) {
								if (cachedBrowseChild.getTimestamp() == browseChildTimestamp) {
									cachedBrowseChild.setRefreshed();
									cache.put(browseChildUrlStr, cachedBrowseChild);
									validObjects.add(adjustCachedObject(cachedBrowseChild, ctx, browseChildEntityKey, browseChildUrlStr));
									continue;
								}
								if (cachedBrowseChild.isStale()) {
									cache.remove(browseChildUrlStr);
								}
								else if (!bypassCache) {
									validObjects.add(adjustCachedObject(cachedBrowseChild, ctx, browseChildEntityKey, browseChildUrlStr));
									continue;
								}
							}
							browseChildMetaKey = makeCacheKeyForMetadataItem(browseChildUrlStr);
							TimestampedCachedObject cachedMetadata = getCachedMetadataFromSession(ctx, browseChildMetaKey);
							objectMI = cachedMetadata == null ? null : (MetadataInterface) cachedMetadata.getObject();
							if (objectMI == null) {
								// Without session metadata the item is fetched by its repository
								// id plus "/Transformation", and cached in the session with the
								// member's modify date.
								objectMI = repoIntf.fetch(browseChild.getReposId() + OBJECT_METADATA_TYPE);
								putCachedMetadataToSession(ctx, browseChildMetaKey, new TimestampedCachedObject(browseChildTimestamp, cacheLatency, objectMI));
							}
							putMappingIntoCache(browseChildUrlStr, browseChildEntityKey);
							putMappingIntoCache(browseChildEntityKey, browseChildUrlStr);
							// cacheChecked is true because the object cache was consulted above,
							// so dePersistObject goes straight to the entry cache.
							Object object = dePersistObject(ctx, adminCtx, xmlContext, objectMI, browseChildEntityKey, browseChildUrlStr, browseChildTimestamp, bypassCache, true);
							if (object != null) {
								validObjects.add(object);
							}
						}
					}
					// The fast path returns here even when the folder has no matching members.
					return validObjects;
				}
			}
			catch (Exception e) {}
		}
		
		// Folder walk: loads the folder and its children, and records the folder's mapping so the
		// next call takes the fast path.
		FolderInterface folder = getFolderInterface(ctx, pathUrl);
		if (folder == null) {
			logger.warn("Failed to load objects from location: " + path);
			return null;
		}
		List<MetadataInterface> objectMIs = null;

		try {
			entityKey = folder.getEntityKey();
			putMappingIntoCache(pathUrlStr, entityKey);
			putMappingIntoCache(entityKey, pathUrlStr);
			objectMIs = folder.getChildren();
		}
		catch (Exception e) {}
		// A folder without children, or whose children could not be read, gives null rather than
		// an empty list.
		if (objectMIs == null || objectMIs.size() == 0) {
			return null;
		}
		long timestamp;
		TimestampedCachedObject cachedChild;
		for (MetadataInterface mi : objectMIs) {
			// Children that are not of the configured smart class are skipped, as are those whose
			// browse fetch fails or returns nothing.
			if (!smartObjectClass.isInstance(mi)) {
				continue;
			}
			try {
				entityKey = mi.getEntityKey();
				pathUrlStr = mi.getPathUrl().toString();
				putMappingIntoCache(entityKey, pathUrlStr);
				putMappingIntoCache(pathUrlStr, entityKey);
				BrowseMetadataInterface bmi = repoIntf.browseFetch(entityKey, browseFetchTransformationFilter);
				if (bmi == null) {
					continue;
				}
				timestamp = bmi.getModifyDate();
				// Each child's metadata goes into the session with its date, where later getObject
				// calls on the same path find it.
				putCachedMetadataToSession(ctx, makeCacheKeyForMetadataItem(pathUrlStr), new TimestampedCachedObject(timestamp, cacheLatency, mi));
			}
			catch (Exception e) {
				continue;
			}
			// Same cache rule as on the fast path, using the modify date just read.
			cachedChild = (TimestampedCachedObject) cache.get(pathUrlStr);
			if (cachedChild != null) {
				if (cachedChild.getTimestamp() == timestamp) {
					cachedChild.setRefreshed();
					cache.put(pathUrlStr, cachedChild);
					validObjects.add(adjustCachedObject(cachedChild, ctx, entityKey, pathUrlStr));
					continue;
				}
				if (cachedChild.isStale()) {
					cache.remove(pathUrlStr);
				}
				else if (!bypassCache) {
					validObjects.add(adjustCachedObject(cachedChild, ctx, entityKey, pathUrlStr));
					continue;
				}
			}
			Object object = dePersistObject(ctx, adminCtx, xmlContext, mi, entityKey, pathUrlStr, timestamp, bypassCache, true);
			if (object != null) {
				validObjects.add(object);
			}
		}
		return validObjects;
	}

	/**
	 * Searches the repository for objects of this type and loads each match as getObjects does,
	 * reusing fresh cached objects even when their date changed. NAME or null criteria search by
	 * name, and PROPERTY parses searchExpression as conditions; any other criteria return null.
	 * The result is null when nothing loads.
	 */
	public List<Object> searchObjects(DashboardContext ctx, XMLContext xmlContext, String searchExpression, LocalStore.SEARCH_OPERATOR operator, LocalStore.SEARCH_CRITERIA criteria) {
		List<Object> results = null;
		DashboardContext adminCtx = null;
		try {
			adminCtx = dashboardServices.getUnrestrictedDashboardContext();
		}
		catch (Exception e) {
			logger.error("Failed to get admin context to get " + publicType + " objects.", e);
			return null;
		}

		RepositoryInterface repoIntf = getRepositoryInterface(ctx);
		Filter filter = null;
		if (criteria == null || criteria == LocalStore.SEARCH_CRITERIA.NAME) {
			// The extension is added to the search name so that "a" matches the stored name
			// "a.rpt".
			if (searchExpression != null && !searchExpression.endsWith(extension)) {
				searchExpression = searchExpression + extension;
			}
			FilterComponent fc = new FilterComponent();
			FilterComponent fcPublicType = new FilterComponent();
			fcPublicType.setFilter("PublicType", 0, publicType);
			fc.addComponent(fcPublicType);
			// When a transform role is configured, matches must also carry that role.
			if (entry_transform_role != null) {
				FilterComponent fcTransformRole = new FilterComponent();
				fcTransformRole.setFilter("TransformRole", 0, entry_transform_role.getText());
				fc.addComponent(fcTransformRole);
			}
			if (searchExpression != null) {
				FilterComponent fcName = new FilterComponent();
				// EQ, NE and STARTSWITH each pass their own comparison code to setFilter; any
				// other operator, null included, falls back to the EQ code.
				if (operator == LocalStore.SEARCH_OPERATOR.EQ) {
					fcName.setFilter("Name", 0, searchExpression);
				}
				else if (operator == LocalStore.SEARCH_OPERATOR.NE) {
					fcName.setFilter("Name", 11, searchExpression);
				}
				else if (operator == LocalStore.SEARCH_OPERATOR.STARTSWITH) {
					fcName.setFilter("Name", 2, searchExpression);
				}
				else {
					fcName.setFilter("Name", 0, searchExpression);
				}
				fc.addComponent(fcName);
			}
			fc.setAggregation(0);
			filter = new Filter();
			filter.setType(METADATA_TYPE);
			filter.setFilterComponent(fc);
		}
		else if (criteria == LocalStore.SEARCH_CRITERIA.PROPERTY) {
			if (searchExpression == null) {
				return null;
			}
			// PROPERTY criteria take conditions separated by ";". Each condition is a name, an
			// operator among !=, <=, >=, <, >, = and ~, and a value. Names starting with "@"
			// become attribute tests joined with "and"; other names become tests on a Properties
			// entry's DefaultValue.
			BaseAssociationFilter baFilter = new BaseAssociationFilter();
			String attrExpr = "";
			String propExpr = "";
			boolean simpleExpr = searchExpression.indexOf(";") < 0;
			String[] exprParts = searchExpression.split(";");
			for (String exprPart : exprParts) {
				// The operator alternatives list the two-character forms first, so "size>=10"
				// splits into "size" and "10" with operator ">=". A part that does not split into
				// exactly two pieces, such as "a=b=c", is skipped.
				String[] parts = exprPart.split("!=|<=|>=|<|>|=|~");
				if (parts == null || parts.length != 2) {
					continue;
				}
				String exprName = parts[0];
				String exprValue = parts[1];
				// The operator is the text left between the name and the value, so it is recovered
				// without knowing which alternative matched.
				String exprOper = exprPart.substring(exprName.length(), exprPart.length() - exprValue.length());
				if (exprName.charAt(0) == '@') {
					attrExpr += " and " + exprName + " " + getMetadataOperation(exprOper, operator, simpleExpr) + " '" + exprValue + "'";
				}
				else {
					propExpr += "[Properties/*[@PropertyName='" + exprName + "' and @DefaultValue " + getMetadataOperation(exprOper, operator, simpleExpr) + " '" + exprValue + "']]";
				}
			}
			baFilter.setXMLSelect("<XMLSelect search=\"" + METADATA_TYPE + "[@PublicType='" + publicType + "'" + attrExpr + "]" + propExpr + "\"/>");
			filter = baFilter;
			filter.setType(METADATA_TYPE);
		}

		if (filter != null) {
			List<MetadataInterface> mis = null;
			try {
				mis = repoIntf.search(filter);
			}
			catch (Exception e) {
				logger.error(e);
			}
			if (mis != null && mis.size() > 0) {
				String entityKey;
				String pathUrlStr;
				long timestamp;
				// Each match is filtered, mapped and timed like a getObjects child; cached objects
				// that have gone stale are removed and reloaded.
				for (MetadataInterface mi : mis) {
					if (!smartObjectClass.isInstance(mi)) {
						continue;
					}
					try {
						entityKey = mi.getEntityKey();
						pathUrlStr = mi.getPathUrl().toString();
						putMappingIntoCache(entityKey, pathUrlStr);
						putMappingIntoCache(pathUrlStr, entityKey);
						BrowseMetadataInterface bmi = repoIntf.browseFetch(entityKey, browseFetchTransformationFilter);
						if (bmi == null) {
							continue;
						}
						timestamp = bmi.getModifyDate();
						putCachedMetadataToSession(ctx, makeCacheKeyForMetadataItem(pathUrlStr), new TimestampedCachedObject(timestamp, cacheLatency, mi));
					}
					catch (Exception e) {
						continue;
					}
					TimestampedCachedObject cachedItem = (TimestampedCachedObject) cache.get(pathUrlStr);
					if (cachedItem != null) {
						if (cachedItem.getTimestamp() == timestamp) {
							cachedItem.setRefreshed();
							cache.put(pathUrlStr, cachedItem);
							if (results == null) {
								results = new ArrayList<Object>();
							}
							results.add(adjustCachedObject(cachedItem, ctx, entityKey, pathUrlStr));
							continue;
						}
						if (!cachedItem.isStale()) {
							if (results == null) {
								results = new ArrayList<Object>();
							}
							results.add(adjustCachedObject(cachedItem, ctx, entityKey, pathUrlStr));
							continue;
						}
						cache.remove(pathUrlStr);
					}
					Object object = dePersistObject(ctx, adminCtx, xmlContext, mi, entityKey, pathUrlStr, timestamp, false, false);
					if (object != null) {
						if (results == null) {
							results = new ArrayList<Object>();
						}
						results.add(object);
					}
				}
			}
		}
		return results;
	}

	/**
	 * With a single condition, a listed user operator decides; otherwise the operator written in
	 * the expression does. An unknown operator gives "=", and "~" gives lower-case "contains"
	 * while the CONTAIN user operator gives "CONTAINS".
	 */
	private String getMetadataOperation(String exprOperator, LocalStore.SEARCH_OPERATOR userOperator, boolean simpleExpr) {
		if (simpleExpr && userOperator != null) {	// simple expression
			if (userOperator == LocalStore.SEARCH_OPERATOR.EQ) {
				return "=";
			}
			else if (userOperator == LocalStore.SEARCH_OPERATOR.NE) {
				return "NE";
			}
			else if (userOperator == LocalStore.SEARCH_OPERATOR.CONTAIN) {
				return "CONTAINS";
			}
			else if (userOperator == LocalStore.SEARCH_OPERATOR.STARTSWITH) {
				return "STARTSWITH";
			}
			else if (userOperator == LocalStore.SEARCH_OPERATOR.LE) {
				return "LE";
			}
			else if (userOperator == LocalStore.SEARCH_OPERATOR.LT) {
				return "LT";
			}
			else if (userOperator == LocalStore.SEARCH_OPERATOR.GE) {
				return "GE";
			}
			else if (userOperator == LocalStore.SEARCH_OPERATOR.GT) {
				return "GT";
			}
		}
		if (exprOperator.equals("!=")) {
			return "NE";
		}
		else if (exprOperator.equals("=")) {
			return "=";
		}
		else if (exprOperator.equals("<=")) {
			return "LE";
		}
		else if (exprOperator.equals("<")) {
			return "LT";
		}
		else if (exprOperator.equals(">=")) {
			return "GE";
		}
		else if (exprOperator.equals(">")) {
			return "GT";
		}
		else if (exprOperator.equals("~")) {
			return "contains";
		}
		return "=";
	}

	/**
	 * Passes 0, so the cached timestamp is left unchanged.
	 */
	private Object adjustCachedObject(TimestampedCachedObject tsco, DashboardContext ctx, String entityKey, String pathUrl) {
		return adjustCachedObject(tsco, ctx, entityKey, pathUrl, 0L);
	}

	/**
	 * Returns a usable copy of a cached object. A PersistedDashboardFrameworkEntity is cloned so
	 * that the caller's changes do not reach the cache; when cloning is unsupported or the type
	 * does not clone, the cached instance itself is returned. The result gets its shadow ensured,
	 * and a nonzero timestamp is written to the cached object, its wrapper and the clone.
	 */
	private Object adjustCachedObject(TimestampedCachedObject tsco, DashboardContext ctx, String entityKey, String pathUrl, long timestamp) {
		Object original = tsco.getObject();
		Object result = original;
		boolean isClone = false;
		if (original instanceof PersistedDashboardFrameworkEntity) {
			try {
				result = ((PersistedDashboardFrameworkEntity)original).clone();
				isClone = true;
			}
			catch (CloneNotSupportedException e) {}
		}
		if (isShadowedObject) {
			ensureShadow(ctx, (MutableShadowableObject)result, entityKey, pathUrl);
		}
		// The cached wrapper is re-stamped and put back so that the cache holds the new date.
		if (timestamp != 0L && original instanceof TimeStampable) {
			((TimeStampable)original).setTimestamp(timestamp);
			tsco.updateTimestamp(timestamp);
			tsco.setRefreshed();
			cache.put(pathUrl, tsco);
			if (isClone) {
				((TimeStampable)result).setTimestamp(timestamp);
			}
		}
		return result;
	}

	/**
	 * Asks the shadow builder to ensure a shadow for the object. Without an entity key it takes
	 * the one in the object's location, or builds one from the location's key; with neither, or
	 * without a shadow builder, nothing happens.
	 */
	private void ensureShadow(DashboardContext ctx, MutableShadowableObject object, String entityKey, String pathUrlString) {
		if (shadowBuilder != null) {
			if (entityKey == null && object instanceof PersistedDashboardFrameworkEntity) {
				ObjectLocation loc = ((PersistedDashboardFrameworkEntity)object).getLocation();
				if (loc != null) {
					entityKey = loc.getEntityKey();
					if (entityKey == null) {
						entityKey = loc.getKey();
						if (entityKey != null) {
							entityKey = makeEntityKeyForItem(entityKey);
						}
					}
				}
			}
			if (entityKey == null) {
				return;
			}
			shadowBuilder.ensureShadow(object, entityKey, pathUrlString);
		}
	}

	private String fixPathUrlStr(DashboardContext ctx, String path) {
		if (objectFile == null) {
			if (path.startsWith("id=")) {
				path = path.substring(3);
			}
			if (isUserFolder) {
				return makeUserItemPathUrl(ctx, path).toString();
			}
			else {
				if (baseObjectPath == null) {
					baseObjectPath = makeDirPathUrl(directoryPath).toString();
					baseObjectPath = baseObjectPath.substring(0, baseObjectPath.lastIndexOf(FOLDER_SUFFIX_TAG)) + PATH_SEPARATOR;
				}
				return baseObjectPath + (path.endsWith(extension) ? path : (path+extension)) + objectSuffix;
			}
		}
		else {
			if (baseSpecialObjectPath == null) {
				baseSpecialObjectPath =  makeItemPathUrl(baseDirectoryPath + PATH_SEPARATOR + objectFile).toString();
			}
			return baseSpecialObjectPath;
		}
	}

	/**
	 * Deletes the items of this type whose name equals name plus the extension, found by an admin
	 * search and filtered by smartObjectClass. A successful delete clears the object cache, both
	 * mapping directions, the session metadata and the cached entry for that path. When delete
	 * throws, the content is deleted, and the metadata object is then removed through the
	 * unrestricted user context's repository, with a warning if that fails too.
	 */
	public void deleteObjects(DashboardContext ctx, String name) {
		DashboardContext adminCtx = null;
		UserContextInterface unrestrictedCtx = null;
		try {
			adminCtx = dashboardServices.getUnrestrictedDashboardContext();
			unrestrictedCtx = dashboardServices.getUnrestrictedUC();
		}
		catch (Exception e) {
			logger.error("Failed to get admin context to delete objects with name = '" + name + "'.", e);
			return;
		}

		if (!name.endsWith(extension)) {
			name += extension;
		}
		FilterComponent fc = new FilterComponent();
		FilterComponent fcPublicType = new FilterComponent();
		fcPublicType.setFilter("PublicType", 0, publicType);
		fc.addComponent(fcPublicType);
		if (entry_transform_role != null) {
			FilterComponent fcTransformRole = new FilterComponent();
			fcTransformRole.setFilter("TransformRole", 0, entry_transform_role.getText());
			fc.addComponent(fcTransformRole);
		}
		FilterComponent fcName = new FilterComponent();
		fcName.setFilter("Name", 0, name);
		fc.addComponent(fcName);
		fc.setAggregation(0);
		Filter filter = new Filter();
		filter.setType(METADATA_TYPE);
		filter.setFilterComponent(fc);

		RepositoryInterface repoIntf = getRepositoryInterface(adminCtx);
		RepositoryInterface unrestrictedRepoIntf = null;
		List<MetadataInterface> mis = null;
		try {
			mis = repoIntf.search(filter);
		}
		catch (Exception e) {
			logger.error(e);
		}
		if (mis != null && mis.size() > 0) {
			EntryInterface entry = null;
			String url = null;
			for (MetadataInterface mi : mis) {
				if (!smartObjectClass.isInstance(mi)) {
					continue;
				}
				boolean isDeleted = false;
				String entityKey;
				String path;
				try {
					entityKey = mi.getEntityKey();
					path = mi.getPathUrl().toString();
					// url is a shortened form of the path, used only in the warning below.
					url = path.substring(17);
					url = url.substring(0, url.lastIndexOf('('));

					entry = getEntryFromMetadata(adminCtx, mi);

					entry.delete();
					isDeleted = true;

					cache.remove(path);
					removeMappingFromCache(entityKey);
					removeMappingFromCache(path);
					removeCachedMetadataFromSession(ctx, makeCacheKeyForMetadataItem(path));
					removeObjectFromEntryCache(makeCacheKeyForEntryItem(path));
				}
				catch (Exception e) {}
				if (!isDeleted) {
					try {
						entry.deleteContent();
						if (unrestrictedRepoIntf == null) {
							unrestrictedRepoIntf = getRepositoryInterface(unrestrictedCtx);
						}
						MetadataInterface mix = unrestrictedRepoIntf.fetch(mi.getIdentifier() + OBJECT_METADATA_TYPE);
						mix.delete();
					}
					catch (Exception e) {
						logger.warn("Failed to delete " + url + ".  This can be removed manually.");
					}
				}
			}
		}
	}


	public Object getObject(DashboardContext ctx, XMLContext xmlContext, ObjectLocation location) {
		return getObject(ctx, xmlContext, location, false);
	}

	public Object getObject(DashboardContext ctx, XMLContext xmlContext, String path) {
		return getObject(ctx, xmlContext, ObjectLocation.fromPath(path), false);
	}

	public Object getObject(DashboardContext ctx, XMLContext xmlContext, String path, boolean bypassCache) {
		return getObject(ctx, xmlContext, ObjectLocation.fromPath(path), bypassCache);
	}

	/**
	 * Loads one object by location; bare names without a separator are first expanded by
	 * fixPathUrlStr. CONFIG classes answer from the cache alone, and USER classes return a fresh
	 * cached object unless bypassCache is set. Otherwise an entity key, taken from the location,
	 * from the mapping cache or built from the key, drives a browse fetch for the current modify
	 * date. The object cache, session metadata and repository are then tried in turn before a path
	 * lookup, and dePersistObject reads the content.
	 */
	public Object getObject(DashboardContext ctx, XMLContext xmlContext, ObjectLocation location, boolean bypassCache) {
		if (!isPersistorInit) {
			logger.error("Persistor for " + publicType + " has not completed initialization.");
			return null;
		}
		// A location with only a key is not enough; a path is required.
		if (location == null || location.getPath() == null) {
			return null;
		}

		String path = location.getPath();
		String key = location.getKey();
		String entityKey = location.getEntityKey();

		boolean cacheChecked = false;
		TimestampedCachedObject cachedObject = null;
		// Without a caching type the object cache is not checked here; cacheChecked stays false,
		// so dePersistObject checks it.
		if (!isConfigCachingType && !isUserCachingType) {
			if (!path.contains(PATH_SEPARATOR)) {
				path = fixPathUrlStr(ctx, path);
			}
		}
		else {
			if (isConfigCachingType && !isConfigDataCachingInitialized) {
				isConfigDataCachingInitialized = true;
				initializeConfigDataCaching(xmlContext);
			}
			boolean isPathFixed = false;
			if (!path.contains(PATH_SEPARATOR)) {
				path = fixPathUrlStr(ctx, path);
				isPathFixed = true;
			}
			cachedObject = (TimestampedCachedObject) cache.get(path);
			cacheChecked = true;	//Config will remain cached for lifetime of server.  User objects handled separately.
			if (isConfigCachingType) {
				if (cachedObject == null && !isPathFixed && !isUserFolder) {
					path = path.substring(path.lastIndexOf(PATH_SEPARATOR) + 1);
					path = path.substring(0, path.indexOf(extension));
					cachedObject = (TimestampedCachedObject) cache.get(fixPathUrlStr(ctx, path));
				}
				return cachedObject == null ? null : cachedObject.getObject();
			}
			else if (cachedObject != null) {
				if (!bypassCache && !cachedObject.isStale()) {
					// USER objects that are still fresh are returned without any repository call.
					return adjustCachedObject(cachedObject, ctx, entityKey, path);
				}
			}
		}

		RepositoryInterface repoIntf = getRepositoryInterface(ctx);
		if (repoIntf == null) {
			logger.error("Failed to get repository to load object from path: " + location);
			return null;
		}

		long currentTimestamp = INVALID_TIMESTAMP;
		String metadataKey = null;
		MetadataInterface metadata = null;
		// A location without an entity key is looked up in the mapping cache by path.
		if (entityKey == null) {
			entityKey = getMappingFromCache(path);
		}
		// When only one of key and entity key is known, the other is derived: the entity key by
		// makeEntityKeyForItem, and the key as the entity key's last 17 characters.
		if (key != null || entityKey != null) {
			if (entityKey == null) {
				entityKey = makeEntityKeyForItem(key);
				putMappingIntoCache(entityKey, path);
				putMappingIntoCache(path, entityKey);
			}
			else if (key == null) {
				key = getKeyFromEntityKey(entityKey);
			}
			try {
				// The modify date read here decides between the cached object and a reload, by the
				// rule used in getObjects.
				BrowseMetadataInterface bmi = repoIntf.browseFetch(entityKey, browseFetchTransformationFilter);
				if (bmi != null) {
					currentTimestamp = bmi.getModifyDate();
					if (cachedObject != null) {
						if (cachedObject.getTimestamp() == currentTimestamp) {
							cachedObject.setRefreshed();
							cache.put(path, cachedObject);
							return adjustCachedObject(cachedObject, ctx, entityKey, path);
						}
						else if (cachedObject.isStale()) {
							cache.remove(path);
						}
						else if (!bypassCache) {
							return adjustCachedObject(cachedObject, ctx, entityKey, path);
						}
						else {
							cachedObject = null;
						}
					}
					metadataKey = makeCacheKeyForMetadataItem(path);
					TimestampedCachedObject cachedMetadata = getCachedMetadataFromSession(ctx, metadataKey);
					// Session metadata that is stale is refreshed and re-stamped, and dropped if
					// the refresh fails. Fresh metadata is reused, and its refresh time is renewed
					// when its date matches.
					if (cachedMetadata != null) {
						if (cachedMetadata.isStale()) {
							try {
								metadata = (MetadataInterface) cachedMetadata.getObject();
								metadata.refresh();
								cachedMetadata.updateObject(metadata);
								cachedMetadata.updateTimestamp(currentTimestamp);
								cachedMetadata.setRefreshed();
								putCachedMetadataToSession(ctx, metadataKey, cachedMetadata);
							}
							catch (Exception e) {
								removeCachedMetadataFromSession(ctx, metadataKey);
								metadata = null;
							}
						}
						else {
							if (cachedMetadata.getTimestamp() == currentTimestamp) {
								cachedMetadata.setRefreshed();
								putCachedMetadataToSession(ctx, metadataKey, cachedMetadata);
							}
							metadata = (MetadataInterface) cachedMetadata.getObject();
						}
					}
					if (metadata == null) {
						// The fetch by key also yields the actual entity key, which replaces a
						// derived one in the mappings.
						metadata = repoIntf.fetch(key + OBJECT_METADATA_TYPE);
						if (metadata != null) {
							entityKey = metadata.getEntityKey();
							putMappingIntoCache(entityKey, path);
							putMappingIntoCache(path, entityKey);
							putCachedMetadataToSession(ctx, metadataKey, new TimestampedCachedObject(currentTimestamp, cacheLatency, metadata));
						}
					}
				}
				else {
					removeMappingFromCache(path);
					removeMappingFromCache(entityKey);
					entityKey = null;
				}
			}
			catch (Exception e) {
				entityKey = null;
			}
		}
		// Path lookup fallback. When no modify date is known yet, it is taken from a browse fetch,
		// or else from the metadata's own modify date.
		if (metadata == null) {
			try {
				metadata = getMetadataInterfaceByPath(ctx, repoIntf, new PathUrl(path));
				if (metadata != null) {
					entityKey = metadata.getEntityKey();
					putMappingIntoCache(entityKey, path);
					putMappingIntoCache(path, entityKey);
					if (currentTimestamp == INVALID_TIMESTAMP) {
						try {
							BrowseMetadataInterface bmi = repoIntf.browseFetch(entityKey, browseFetchTransformationFilter);
							if (bmi != null) {
								currentTimestamp = bmi.getModifyDate();
							}
						}
						catch (Exception e) {}
					}
					if (currentTimestamp == INVALID_TIMESTAMP) {
						currentTimestamp = metadata.getModifyDate().getTime();
					}
					putCachedMetadataToSession(ctx, metadataKey, new TimestampedCachedObject(currentTimestamp, cacheLatency, metadata));
				}
			}
			catch (Exception e) {}
		}

		if (metadata == null) {
			return null;
		}

		DashboardContext adminCtx = null;
		try {
			adminCtx = dashboardServices.getUnrestrictedDashboardContext();
		}
		catch (Exception e) {
			logger.error("Failed to get admin context to load object from path: " + location, e);
			return null;
		}

		// bypassCache is passed as true, so dePersistObject reuses a cached object only when its
		// date matches; cacheChecked tells it whether the check above already ran.
		return dePersistObject(ctx, adminCtx, xmlContext, metadata, entityKey, path, currentTimestamp, true, cacheChecked);
	}

	/**
	 * Reads one object's content, unmarshals it and caches it by path URL. A cached object is
	 * checked first unless the caller already did so; then a cached entry with a matching date is
	 * reused. Otherwise the entry is built from admin metadata, retrying once with a forced
	 * refresh. It returns null when no entry can be built, and logs and returns what was built so
	 * far when reading fails.
	 */
	private Object dePersistObject(DashboardContext ctx, DashboardContext adminCtx, XMLContext xmlContext, MetadataInterface mi, String entityKey, String pathUrlStr, long currentTimestamp, boolean bypassCache, boolean cacheChecked) {
		String key = getKeyFromEntityKey(entityKey);
		ObjectLocation location = ObjectLocation.fromKeyEntityKeyPath(key, entityKey, pathUrlStr);
		TimestampedCachedObject cachedObject = null;
		if (cache != null && !cacheChecked) {
			cachedObject = (TimestampedCachedObject) cache.get(pathUrlStr);
			if (cachedObject != null) {
				if (cachedObject.getTimestamp() == currentTimestamp) {
					cachedObject.setRefreshed();
					cache.put(pathUrlStr, cachedObject);
					return adjustCachedObject(cachedObject, ctx, entityKey, pathUrlStr);
				}
				else if (cachedObject.isStale()) {
					cache.remove(pathUrlStr);
				}
				else if (!bypassCache) {
					return adjustCachedObject(cachedObject, ctx, entityKey, pathUrlStr);
				}
			}
		}

		String entryCacheKey = makeCacheKeyForEntryItem(pathUrlStr);
		EntryInterface entry = null;
		TimestampedCachedObject entryTCO = getObjectFromEntryCache(entryCacheKey);
		// An entry cached for another modify date is discarded, so content is not read from an
		// outdated entry.
		if (entryTCO != null) {
			if (entryTCO.getTimestamp() == currentTimestamp) {
				entry = (EntryInterface)entryTCO.getObject();
			}
			else {
				entry = null;
				removeObjectFromEntryCache(entryCacheKey);
			}
		}
		MetadataInterface metadata = null;
		if (entry == null) {
			metadata = getAdminMetadataInterface(adminCtx, entityKey, new PathUrl(pathUrlStr), currentTimestamp, false);
			Exception entryException = null;
			if (metadata != null) {
				try {
					entry = getEntryFromMetadata(adminCtx, metadata);
				}
				catch (Exception e) {
					entryException = e;
				}
				// The retry passes bypassCache true, so metadata cached under another date is
				// refreshed or refetched before the second attempt.
				if (entry == null) {
					metadata = getAdminMetadataInterface(adminCtx, entityKey,	new PathUrl(pathUrlStr), currentTimestamp, true);
					if (metadata != null) {
						try {
							entry = getEntryFromMetadata(adminCtx, metadata);
						}
						catch (Exception e) {
							entryException = e;
						}
					}
				}
			}
			if (entry == null) {
				if (entryException == null) {
					logger.error("Failed to get the service object for " + pathUrlStr);
				}
				else {
					logger.error("Failed to get the service object for " + pathUrlStr, entryException);
				}
				return null;
			}
			// The new entry is cached under the current date, so later reads at that date skip
			// building it.
			putObjectToEntryCache(entryCacheKey, new TimestampedCachedObject(currentTimestamp, cacheLatency, entry));
		}
		else {
			// A reused entry supplies its own metadata for MetadataUpdatingEntity below.
			metadata = (MetadataInterface) entry.getMetadataObject();
		}
		Object object = null;
		try {
			// Entries are shared through the entry cache, so their streams are read under the
			// entry's lock.
			synchronized (entry) {
				InputStream inpStr = null;
				try {
					inpStr = entry.getInputStream();

					InputSource inpSrc;
					// A read XSLT that yields no serializer is logged, and the raw content is read
					// instead.
					if (readTransformXslt != null) {
						Transformer serializer = XmlUtil.getSerializer(readTransformXslt);
						if (serializer == null) {
							logger.warn("Failed to perform XSLT transformation during reading the object content.");
							inpSrc = new InputSource(inpStr);
						}
						else {
							inpSrc = XmlUtil.transformObject(inpStr, pathUrlStr, serializer);
						}
					}
					else {
						inpSrc = new InputSource(inpStr);
					}

					if (charEncoding != null) {
						inpSrc.setEncoding(charEncoding);
					}

					// SimpleFrameworkEntity classes keep the raw text; new String(byte[]) decodes
					// it with the platform default charset, not with charEncoding.
					if (SimpleFrameworkEntity.class.isAssignableFrom(objectClass)) {
						InputStream istr = inpSrc.getByteStream();
						byte[] readData = StreamUtils.copyToByteArray(istr);
						istr.close();
						SimpleFrameworkEntity simpleObject = (SimpleFrameworkEntity) objectClass.newInstance();
						simpleObject.setContent(new String(readData));
						object = simpleObject;
					}
					else {
						object = xmlContext.createUnmarshaller().unmarshal(inpSrc);
					}
				}
				finally {
					try {
						if (inpStr != null) {
							inpStr.close();
						}
					}
					catch (Exception e) {}
				}
			}
			// Timestampable objects carry the modify date their content was read at.
			if (object instanceof TimeStampable) {
				((TimeStampable) object).setTimestamp(currentTimestamp);
			}
			if (isShadowedObject) {
				ensureShadow(ctx, (MutableShadowableObject)object, entityKey, pathUrlStr);
			}
			// Castable objects that ask for a content copy get the raw bytes read again from a new
			// stream. A ByteArrayInputStream is read in one call of available() bytes, and any
			// other stream in 1024-byte chunks.
			if (object instanceof Castable && ((Castable) object).isContentCopied()) {
				InputStream inStr = entry.getInputStream();
				int size = 1024;
				byte[] content;
				if (inStr instanceof ByteArrayInputStream) {
					size = inStr.available();
					content = new byte[size];
					inStr.read(content, 0, size);
				}
				else {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					content = new byte[size];
					int len;
					while ((len = inStr.read(content, 0, size)) != -1) {
						baos.write(content, 0, len);
					}
					content = baos.toByteArray();
				}
				((Castable) object).setContentCopy(content);
			}
			// The location records key, entity key and path URL, so a later save finds the same
			// item by key.
			if (object instanceof PersistedDashboardFrameworkEntity) {
				((PersistedDashboardFrameworkEntity)object).setLocation(location);
			}
			// The freshly read instance goes into the cache and the caller gets a clone, so the
			// caller's later changes leave the cached copy intact.
			if (cache != null) {
				cachedObject = new TimestampedCachedObject(currentTimestamp, cacheLatency, object);
				cache.put(pathUrlStr, cachedObject);
				if (object instanceof PersistedDashboardFrameworkEntity) {
					try {
						object = ((PersistedDashboardFrameworkEntity)object).clone();
					}
					catch (CloneNotSupportedException e) {}
				}
			}

			// Runs after the cache put, so when a clone was made the metadata state is set on the
			// returned clone and not on the cached instance.
			if (object instanceof MetadataUpdatingEntity) {
				((MetadataUpdatingEntity)object).read(ctx, metadata);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Unmarshalled: " + pathUrlStr + ".");
			}
		}
		catch (Exception e) {
			logger.error("Could not unmarshall: " + pathUrlStr + " - "	+ e.getMessage(), e);
		}
		return object;
	}

	/**
	 * Returns true for paths ending in one of the listed type suffixes. For other paths, the first
	 * call within a request records a marker attribute and returns false, and later calls for the
	 * same path in that request return true. Without a request it returns false.
	 */
	private boolean bypassTimestampCheck(ObjectLocation location, DashboardContext ctx) {
		boolean bypassTimestampCheck = false;
		String duplicateKey = "timestamp_duplicate." + location.getPath();

		if (duplicateKey.endsWith("(DashboardComponent)")
				|| duplicateKey.endsWith("(IndicatorGaugeDefinition)")
				|| duplicateKey.endsWith("(IndicatorViewDefinition)")
				|| duplicateKey.endsWith("(IndicatorGraphicsHandler)")
				|| duplicateKey.endsWith("(DashboardDisplayEnvironment)")
		) {
			bypassTimestampCheck = true;
		}
		else {
			HttpServletRequest request = ctx.getHttpServletRequest();
			if (request != null) {
				if (request.getAttribute(duplicateKey) != null) {
					bypassTimestampCheck = true;
				}
				else {
					request.setAttribute(duplicateKey, "true");
				}
			}
		}
		return bypassTimestampCheck;
	}


	public Object saveObject(DashboardContext ctx, XMLContext xmlContext, Object object, String path) throws Exception {
		return saveObject(ctx, xmlContext, object, ObjectLocation.fromPath(path));
	}

    /**
     * Saves object to the repository and returns it with its location, timestamp and cache entries
     * updated, or null when the target item or entry cannot be found. An object whose location has
     * a key updates its existing item; otherwise a new item is created, or an existing item of the
     * same name is reused. It throws for an object that is not a PersistedDashboardFrameworkEntity
     * and when the user lacks Write permission.
     */
    public Object saveObject(DashboardContext ctx, XMLContext xmlContext, Object object, ObjectLocation location) throws Exception {
		if (!(object instanceof PersistedDashboardFrameworkEntity)) {
			throw new Exception("Cannot save object of unrecognized class: " + object.getClass().getSimpleName());
		}

		RepositoryInterface repoIntf = getRepositoryInterface(ctx);
		if (repoIntf == null) {
			logger.error("Failed to get repository to save object of the type " + object.getClass().getSimpleName());
			return null;
		}

		DashboardContext adminCtx = null;
		try {
			adminCtx = dashboardServices.getUnrestrictedDashboardContext();
		}
		catch (Exception e) {
			logger.error("Failed to get admin context to load object from path: " + location, e);
			return null;
		}

		PersistedDashboardFrameworkEntity lfeObject = (PersistedDashboardFrameworkEntity)object;
		DashboardFrameworkEntity dfeObject = null;
		SimpleFrameworkEntity sfeObject = null;
		if (object instanceof SimpleFrameworkEntity) {
			sfeObject = (SimpleFrameworkEntity)object;
		}
		else {
			dfeObject = (DashboardFrameworkEntity) object;
		}
		// A location counts as missing when it is null or has neither key nor path; an object
		// without a key may be new.
		boolean isParamLocationNull = location == null || (location.getKey() == null && location.getPath() == null);
		ObjectLocation objectLocation = lfeObject.getLocation();
		boolean isObjectLocationNull = objectLocation == null || (objectLocation.getKey() == null && objectLocation.getPath() == null);
		boolean isObjectMayBeNew = objectLocation == null || objectLocation.getKey() == null;

		MetadataInterface metadata = null;
		Exception saveException = null;
		String entityKey = null;
		PathUrl pathUrl = null;
		boolean isNewObject = false;

		// Existing item: it is found by the object's key, falling back to a path. That path is the
		// object's own when no location is passed, and the passed one otherwise.
		if (!isObjectLocationNull && !isObjectMayBeNew) {
			if (isParamLocationNull) {
				String path = objectLocation.getPath();
				String key = objectLocation.getKey();
				if (key != null) {
					try {
						// A fetch failure is kept as saveException, which is cleared when the path
						// fallback is tried.
						metadata = repoIntf.fetch(key + OBJECT_METADATA_TYPE);
						pathUrl = metadata.getPathUrl();
						entityKey = metadata.getEntityKey();
					}
					catch (Exception e) {
						saveException = e;
					}
				}
				if (metadata == null) {
					if (path == null) {
						logger.error("Failed to save a new object of the type "	+ object.getClass().getSimpleName() + " due to incomplete location.");
						return null;
					}
					saveException = null;
					try {
						metadata = getMetadataInterfaceByPath(ctx, repoIntf, new PathUrl(path));
						pathUrl = metadata.getPathUrl();
						entityKey = metadata.getEntityKey();
					}
					catch (Exception e) {
						saveException = e;
					}
				}
			}
			else {
				String path = location.getPath();
				String key = objectLocation.getKey();
				if (key != null) {
					try {
						metadata = repoIntf.fetch(key + OBJECT_METADATA_TYPE);
						entityKey = metadata.getEntityKey();
						pathUrl = metadata.getPathUrl();
					}
					catch (Exception e) {}
				}
				if (metadata == null && path != null) {
					// A passed path may be a full SBIP URL, a bare name joined to directoryPath
					// (baseDirectoryPath in single-file mode), or a relative path turned into an
					// item URL.
					if (path.startsWith("SBIP:")) {
						pathUrl = new PathUrl(path);
					}
					else if (path.indexOf(PATH_SEPARATOR) == -1) {
						pathUrl = makeItemPathUrl((objectFile == null ? directoryPath : baseDirectoryPath) + '/' + path);
					}
					else {
						pathUrl = makeItemPathUrl(path);
					}
					try {
						metadata = getMetadataInterfaceByPath(ctx, repoIntf, pathUrl);
						entityKey = metadata.getEntityKey();
					}
					catch (Exception e) {}
				}
			}
		}
		else {
			// New item: the name comes from the object, from the persisted-name rule or, for
			// simple entities, from their public static NAME field. The folder is the default one
			// unless the passed path names it.
			isNewObject = true;
			String nameToSave;
			String folderToSave;
			if (isParamLocationNull) {
				if (dfeObject != null) {
					nameToSave = dfeObject.getName();
					if (nameToSave == null || nameToSave.length() == 0) {
						nameToSave = DashboardUtil.getPersistedName(dfeObject);
					}
				}
				else {
					nameToSave = sfeObject.getName();
					if (nameToSave == null || nameToSave.length() == 0) {
						nameToSave = (String)sfeObject.getClass().getField("NAME").get(sfeObject);
					}
				}
				folderToSave = (objectFile == null ? directoryPath : baseDirectoryPath);
			}
			else {
				String path = location.getPath();
				int lastSep = path.lastIndexOf('/');
				if (lastSep == -1) {
					nameToSave = path;
					if (isUserFolder) {
						folderToSave = null;
					}
					else {
						folderToSave = (objectFile == null ? directoryPath : baseDirectoryPath);
					}
				}
				else {
					// A path with a folder must end in the extension or the type suffix; e.g.
					// "x/y/a.rpt(Report)" gives name "a" and folder "x/y".
					if (!path.endsWith(extension) && !path.endsWith(objectSuffix)) {
						logger.error("Cannot save a new object with the given path: " + path);
						return null;
					}
					nameToSave = path.substring(lastSep + 1, path.lastIndexOf(extension));
					folderToSave = path.substring(0, lastSep);
				}
			}

			// User roots save into the user's folder chain, created as needed; other roots look
			// the folder up by path.
			FolderInterface folder = isUserFolder ? getUserHomeFolderInterface(ctx, null) : getFolderInterface(ctx, folderToSave);
			if (folder == null) {
				logger.error("Failed to get the folder to save object of the type " + object.getClass().getSimpleName());
				return null;
			}

			String fullNameToSave = nameToSave + extension;
			try {
				EntryInterface newEntry;
				DirectoryInterface dir = (DirectoryInterface)folder.newServiceObject();
				if (isUserFolder) {
					// An item with the same name and public type is reused rather than duplicated.
					if (folder.hasDuplicate(fullNameToSave, publicType)) {
						newEntry = dir.getEntry(fullNameToSave, getEntryInstantiatorObject(ctx));
					}
					else {
						newEntry = dir.createEntry(fullNameToSave, getEntryInstantiatorObject(ctx));
					}
				}
				else {
					if (folder.hasDuplicate(fullNameToSave, publicType)) {
						newEntry = dir.getEntry(fullNameToSave, getEntryInstantiatorObject(ctx));
					}
					else {
						newEntry = dir.createEntry(fullNameToSave, getEntryInstantiatorObject(ctx));
					}
				}
				metadata = (MetadataInterface) newEntry.getMetadataObject();
				pathUrl = metadata.getPathUrl();
				entityKey = metadata.getEntityKey();
			}
			catch (Exception e) {
				saveException = e;
			}
		}

		// When no metadata was found, the last kept exception, if any, is logged with the error.
		if (metadata == null) {
			if (saveException == null) {
				logger.error("Failed to save a new object of the type "	+ object.getClass().getSimpleName());
			}
			else {
				logger.error("Failed to save a new object of the type "	+ object.getClass().getSimpleName(), saveException);
			}
			return null;
		}

		// A failing permission check counts as denied, and denial throws rather than returning
		// null.
		boolean isWriteAuthorized = true;
		try {
			isWriteAuthorized = metadata.isAuthorized("Write");
		}
		catch (Exception e) {
			isWriteAuthorized = false;
		}
		if (!isWriteAuthorized) {
			throw new Exception("User does not have permission to save object of the type  " + object.getClass().getSimpleName());
		}

		EntryInterface entry = null;
		String pathUrlString = pathUrl.toString();
		String entryCacheKey = makeCacheKeyForEntryItem(pathUrlString);
		// A cached entry for a known item is reused only when its date matches the repository
		// modify date, so the write goes through an entry for the current version.
		if (!isObjectLocationNull && entityKey != null) {
			TimestampedCachedObject entryTCO = getObjectFromEntryCache(entryCacheKey);
			if (entryTCO != null) {
				try {
					BrowseMetadataInterface bmi = repoIntf.browseFetch(entityKey, browseFetchTransformationFilter);
					if (bmi != null && entryTCO.getTimestamp() == bmi.getModifyDate()) {
						entry = (EntryInterface) entryTCO.getObject();							
					}
				}
				catch (Exception e) {}
			}
		}

		boolean doSaveEntry = true;
		if (entry == null) {
			// Otherwise the entry comes from admin metadata, obtained by passing INVALID_TIMESTAMP
			// with bypassCache, which refreshes any cached copy stamped with another value.
			// Failing that, it is built from the user's metadata and kept out of the entry cache.
			MetadataInterface adminMetadata = getAdminMetadataInterface(adminCtx, entityKey, pathUrl, INVALID_TIMESTAMP, true);
			if (adminMetadata != null) {
				try {
					entry = getEntryFromMetadata(adminCtx, adminMetadata);
				}
				catch (Exception e) {}
			}
			if (entry == null) {
				try {
					entry = getEntryFromMetadata(ctx, metadata);
					doSaveEntry = false;
				}
				catch (Exception e) {
					logger.error("Failed to create entry to save object of the type "	+ object.getClass().getSimpleName(), e);
					return null;
				}
			}
		}

		boolean updateMetadata = false;
		// Shadowed entities are stamped with a fixed version string before they are marshalled.
		if (object instanceof MutableShadowableObject && object instanceof PersistedShadowedDashboardFrameworkEntity) {
			((PersistedShadowedDashboardFrameworkEntity)object).setVersion("4.31");
		}
		Object cacheObject = null;
		// Save entry's bytes
		synchronized (entry) {
			OutputStream outStr = null;
			OutputStreamWriter output = null;
			ByteArrayOutputStream baos = null;
			try {
				outStr = entry.getOutputStream();
				output = new OutputStreamWriter(outStr, charEncoding);
				// Simple entities are written as their text, and the object itself is what gets
				// cached.
				if (sfeObject != null) {
					cacheObject = sfeObject;
					String content = sfeObject.getContent();
					if (content != null) {
						output.write(content);
						try {
							output.flush();
						}
						catch (Exception e) {}
					}
				}
				else {
					String id = dfeObject.getId();
					// A missing, empty or "NULL" id, or any new item, gets a fresh GUID before
					// marshalling.
					if (id == null || id.length() == 0 || id.equalsIgnoreCase("NULL") || isNewObject) {
						dfeObject.setId(GUID.newGUID());
					}
					Marshaller marshaller = xmlContext.createMarshaller();
					marshaller.setWriter(output);
					marshaller.marshal(object);
					try {
						// Closing the writer also closes the entry's output stream, ending the
						// write before the in-memory copy is made.
						output.close();
					}
					catch (Exception e) {}

					// The object is marshalled a second time into memory and unmarshalled, giving
					// an independent copy for the cache, so later changes to the caller's object
					// do not reach it.
					baos = new ByteArrayOutputStream();
					output = new OutputStreamWriter(baos, charEncoding);
					marshaller.setWriter(output);
					marshaller.marshal(object);
					Unmarshaller unmarshaller = xmlContext.createUnmarshaller();
					cacheObject = unmarshaller.unmarshal(new InputSource(new ByteArrayInputStream(baos.toByteArray())));
				}
			}
			finally {
				if (outStr != null) {
					try {
						outStr.close();
					}
					catch (Exception e) {}
				}
				if (baos != null) {
					try {
						baos.close();
					}
					catch (Exception e) {}
				}
				if (output != null) {
					try {
						output.close();
					}
					catch (Exception e) {}
				}
			}
		}

		// MetadataUpdatingEntity objects copy state into the metadata, which is then saved with
		// update.
		if (object instanceof MetadataUpdatingEntity) {
			((MetadataUpdatingEntity)object).update(ctx, metadata);
			updateMetadata = true;
		}

		if (metadata != null && updateMetadata) {
			metadata.update();
		}

		// The new modify date is read back after writing; when that fails, the objects are stamped
		// with INVALID_TIMESTAMP.
		long currentTimestamp = INVALID_TIMESTAMP;
		try {
			BrowseMetadataInterface bmi = repoIntf.browseFetch(entityKey, browseFetchTransformationFilter);
			if (bmi != null) {
				currentTimestamp = bmi.getModifyDate();
			}
		}
		catch (Exception brwe) {}
		((TimeStampable)object).setTimestamp(currentTimestamp);
		if (cacheObject != null) {
			((TimeStampable)cacheObject).setTimestamp(currentTimestamp);
		}
		// The saved location carries the metadata identifier as its key. The cache gets the
		// in-memory copy when one was made, and the object itself otherwise.
		if (object instanceof PersistedDashboardFrameworkEntity) {
			ObjectLocation savedLocation = ObjectLocation.fromKeyEntityKeyPath(metadata.getIdentifier(), entityKey, pathUrlString);
			((PersistedDashboardFrameworkEntity)object).setLocation(savedLocation);
			if (cacheObject != null) {
				((PersistedDashboardFrameworkEntity)cacheObject).setLocation(savedLocation);
			}
			if (cache != null) {
				cache.put(pathUrlString, new TimestampedCachedObject(currentTimestamp, cacheLatency, cacheObject == null ? object : cacheObject));
			}
		}
		// The metadata is also cached in the saving user's session with the new date.
		putCachedMetadataToSession(ctx, makeCacheKeyForMetadataItem(pathUrlString), new TimestampedCachedObject(currentTimestamp, cacheLatency, metadata));

		putMappingIntoCache(entityKey, pathUrlString);
		putMappingIntoCache(pathUrlString, entityKey);
		// An entry built from the user's metadata is kept out of the entry cache.
		if (doSaveEntry) {
			putObjectToEntryCache(entryCacheKey, new TimestampedCachedObject(currentTimestamp, cacheLatency, entry));
		}
		return object;
	}
    
	/**
	 * Deletes the object's item. The metadata is fetched with the caller's context first, then
	 * again with the unrestricted context, whose entry performs the delete. Afterwards the session
	 * metadata, the "_i" and "_e" entry cache keys, both mapping directions and the object cache
	 * entry for the location's path are cleared, with failures there ignored.
	 */
	public void deleteObject(DashboardContext ctx, Object object) throws Exception {
		PersistedDashboardFrameworkEntity lfeObject = (PersistedDashboardFrameworkEntity)object;
		ObjectLocation location = lfeObject.getLocation();
		if (location == null || (location.getKey() == null && location.getPath() == null)) {
			logger.error("Failed to delete object " + objectClass.getSimpleName());
		}
		RepositoryInterface repoIntf = getRepositoryInterface(ctx);
		MetadataInterface metadata = repoIntf.fetch(location.getKey() + OBJECT_METADATA_TYPE);
		if (metadata == null) {
			logger.error("Failed to delete object " + objectClass.getSimpleName());
		}

		// The metadata used for the delete is fetched again through the unrestricted context; the
		// first fetch used the caller's.
		repoIntf = getRepositoryInterface(dashboardServices.getUnrestrictedDashboardContext());
		metadata = repoIntf.fetch(location.getKey() + OBJECT_METADATA_TYPE);
		if (metadata == null) {
			logger.error("Failed to delete object " + objectClass.getSimpleName());
		}

		EntryInterface entry = getEntryFromMetadata(ctx, metadata);
		entry.delete();

		try {
			String cacheKey = makeCacheKeyForMetadataItem(location.getPath());
			removeCachedMetadataFromSession(ctx, cacheKey);
			// The "_i" key is removed from the entry cache as well, where
			// getAdminMetadataInterface keeps admin metadata.
			removeObjectFromEntryCache(cacheKey);

			String entryCacheKey = makeCacheKeyForEntryItem(location.getPath());
			removeObjectFromEntryCache(entryCacheKey);
			// The path's mapping yields the entity key, so that the reverse mapping can be removed
			// too.
			String entityKey = removeMappingFromCache(location.getPath());
			if (entityKey != null) {
				removeMappingFromCache(entityKey);
			}
			if (object instanceof PersistedDashboardFrameworkEntity && cache != null) {
				cache.remove(location.getPath());
			}
		}
		catch (Exception e) {}
	}
	
	
	/**
	 * Deactivates the item by renaming its entry with ".inactive" appended, e.g. "a.rpt" becomes
	 * "a.rpt.inactive", using the caller's context. It then clears the same caches as
	 * deleteObject.
	 */
	public void deactivateObject(DashboardContext ctx, Object object) throws Exception {
		PersistedDashboardFrameworkEntity lfeObject = (PersistedDashboardFrameworkEntity)object;
		ObjectLocation location = lfeObject.getLocation();
		if (location == null || (location.getKey() == null && location.getPath() == null)) {
			logger.error("Failed to deactivate object " + objectClass.getSimpleName());
		}
		RepositoryInterface repoIntf = getRepositoryInterface(ctx);
		MetadataInterface metadata = repoIntf.fetch(location.getKey() + OBJECT_METADATA_TYPE);
		if (metadata == null) {
			logger.error("Failed to deactivate object " + objectClass.getSimpleName());
		}
		EntryInterface entry = getEntryFromMetadata(ctx, metadata);
		entry.renameTo(entry.getName() + ".inactive");

		try {
			String cacheKey = makeCacheKeyForMetadataItem(location.getPath());
			removeCachedMetadataFromSession(ctx, cacheKey);
			removeObjectFromEntryCache(cacheKey);

			String entryCacheKey = makeCacheKeyForEntryItem(location.getPath());
			removeObjectFromEntryCache(entryCacheKey);
			String entityKey = removeMappingFromCache(location.getPath());
			if (entityKey != null) {
				removeMappingFromCache(entityKey);
			}
			if (object instanceof PersistedDashboardFrameworkEntity && cache != null) {
				cache.remove(location.getPath());
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Checks the Create permission on directoryPath's folder through the unrestricted context; any
	 * failure, or a missing folder, gives false.
	 */
	public boolean isCreateAuthorized(DashboardContext ctx) throws Exception {
		try {
			FolderInterface folder = getFolderInterface(dashboardServices.getUnrestrictedDashboardContext(), directoryPath);
			return folder == null ? false : folder.isAuthorized("Create");
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Path URL of directoryPath's folder, or null when that folder cannot be found.
	 */
	public String getDefaultPath() {
		try {
			FolderInterface folder = getFolderInterface(dashboardServices.getUnrestrictedDashboardContext(), directoryPath);
			return folder == null ? null : folder.getPathUrl().toString();
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Lists item names in a folder. With a mapped entity key, one browse fetch gives the names of
	 * the non-folder members. Otherwise the folder is loaded and the names of its children are
	 * listed, without the folder filter of the browse path. An empty folder gives an empty array,
	 * and a failure to find the folder gives null.
	 */
	public String[] getFolderItems(DashboardContext ctx, String folderPath) {
		if (folderPath == null) {
			return null;
		}
		RepositoryInterface repoIntf = getRepositoryInterface(ctx);
		if (repoIntf == null) {
			logger.warn("Failed to get context to get items for folder " + folderPath + ".");
			return null;
		}

		PathUrl pathUrl = makeDirPathUrl(folderPath);
		String pathUrlStr = pathUrl.toString();
		List<String> items = new ArrayList<String>();

		String entityKey = getMappingFromCache(pathUrlStr);
		if (entityKey != null) {
			try {
				BrowseMetadataInterface bmi = repoIntf.browseFetch(entityKey, null);
				if (bmi != null) {
					List<BrowseMetadataInterface> browseChildren = bmi.getMembers();
					if (browseChildren != null) {
						for (BrowseMetadataInterface browseChild : browseChildren) {
							if (!browseChild.isAFolder()) {
								items.add(browseChild.getName());
							}
						}
					}
					String[] result = new String[items.size()];
					if (items.size() > 0) {
						items.toArray(result);
					}
					return result;
				}
			}
			catch (Exception e) {}
		}

		FolderInterface folder = getFolderInterface(ctx, pathUrl);
		if (folder == null) {
			logger.warn("Failed to get items for folder " + folderPath + ".");
			return null;
		}

		List<MetadataInterface> itemMetadatas = null;
		try {
			itemMetadatas = folder.getChildren();
		}
		catch (Exception e) {}

    	if (itemMetadatas != null) {
    		for (MetadataInterface itemMetadata : itemMetadatas) {
       			try {
    				items.add(itemMetadata.getName());
    			}
    			catch (Exception e) {}
    		}
    	}
    	String[] result = new String[items.size()];
    	if (items.size() > 0) {
    		items.toArray(result);
    	}
		return result;
	}
    
	/**
	 * Finds the object class for the item with this key: the item's metadata is fetched as admin,
	 * and its runtime class is looked up in a reverse of the classes map. It returns null for an
	 * unknown class or any failure; if two object classes share a smart class, the reverse map
	 * keeps one of them.
	 */
	public Class<?> getObjectClass(String key) {
		if (BIDOBJECT_CLASSES == null) {
			BIDOBJECT_CLASSES = new HashMap<Class<?>, Class<?>>();
			if (classesMap != null) {
				Iterator<Map.Entry<Class<?>, Class<?>>> itor = classesMap.getSmartObjectClasses().entrySet().iterator();
				while (itor.hasNext()) {
					Map.Entry<Class<?>, Class<?>> entry = itor.next();
					BIDOBJECT_CLASSES.put(entry.getValue(), entry.getKey());
				}
			}
		}
		try {
			DashboardContext adminDC = dashboardServices.getUnrestrictedDashboardContext();
			RepositoryInterface repoIntf = getRepositoryInterface(adminDC);
			MetadataInterface mi = repoIntf.fetch(key + OBJECT_METADATA_TYPE);
			return BIDOBJECT_CLASSES.get(mi.getClass());
		}
		catch (Exception e) {}
		return null;
	}

	/**
	 * Wraps a cached value with the repository modify date it was read at and the time it was last
	 * confirmed. The two are separate: getTimestamp is compared with the repository date to decide
	 * reuse, while isStale only measures the time since the last refresh against the latency. It
	 * is Serializable and is stored in caches and in the HTTP session.
	 */
	class TimestampedCachedObject implements Serializable {
		private static final long	serialVersionUID	= 1L;
		private Long				timestamp;
		private Long				lastUpdate;
		private Long				latency;
		private Object				object;

		public TimestampedCachedObject(long timestamp, long latency, Object object) {
			this.timestamp = timestamp;
			this.lastUpdate = System.currentTimeMillis();
			this.latency = latency;
			this.object = object;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public Object getObject() {
			return object;
		}

		public void updateObject(Object newObject) {
			this.object = newObject;
		}

		/**
		 * Stale when more than latency milliseconds have passed since the last refresh; e.g. a
		 * last update at 1000 with latency 500 is stale from 1501 on, and with latency 0 it is
		 * stale from the next millisecond.
		 */
		public boolean isStale() {
			return lastUpdate + latency < System.currentTimeMillis();
		}

		public void updateTimestamp(long newTimestamp) {
			this.timestamp = newTimestamp;
		}

		/**
		 * Resets the freshness clock without changing the modify date; callers do this when a date
		 * check shows the value is still current.
		 */
		public void setRefreshed() {
			this.lastUpdate = System.currentTimeMillis();
		}
	}


	/**
	 * Keeps the cache of a CONFIG class in step with the repository. It copies what it needs from
	 * the persistor, fills the cache once in its constructor, and then repeats updateCache every
	 * latency milliseconds until terminated. In single-file mode it watches one item; otherwise it
	 * compares the folder's members with the cached keys, removing vanished items and reloading
	 * new or changed ones.
	 */
	class ConfigDataUpdateThread extends SafeThread implements Runnable {
		private final Logger logger = Logger.getLogger(ConfigDataUpdateThread.class);
		private long latency;
		private Cache cache = null;
		Persistor persistor = null;
		private MetadataServerInterface server = null;
		private DashboardContext adminDbxCtx = null;
		private RepositoryInterface repository = null;
		private FilterInterface browseFetchObjectFilter = null;
		private String charEncoding = null;
		private PathUrl folderPathUrl = null;
		private String baseFolderPath = null;
		private String folderEntityKey = null;
		private String publicType = null;
		private boolean doCompareRole = false;
		private String transformRole = null;
		private String suffix = null;
		private String extension = null;
		private Class<?> smartObjectClass = null;
		private PathUrl objectPathUrl = null;
		private String objectPath = null;
		private String objectEntityKey = null;
		private Unmarshaller unmarshaller = null;
		private boolean isSimpleUnmarshalling;

		public ConfigDataUpdateThread(ReportPersistor rp, Unmarshaller unmarshaller) {
			super("BID " + ConfigDataUpdateThread.class.getSimpleName() + ": " + rp.objectClass.getSimpleName());
			persistor = rp;
			latency = rp.appConfig.getConfigDataLatencyTolerance();
			// A positive latency below one second is raised to 1000, e.g. 200 becomes 1000; zero
			// or less makes doRun loop without sleeping.
			if (latency > 0 && latency < 1000) {
				latency = 1000;
			}

			// Failures here are logged and leave server and repository null, so later updates fail
			// with logged warnings.
			cache = rp.cache;
			try {
				UserContextInterface adminCtx = rp.dashboardServices.getUnrestrictedUC();
				server = (MetadataServerInterface)adminCtx.getAuthServer();
				adminDbxCtx = rp.dashboardServices.getUnrestrictedDashboardContext();
				repository = rp.getRepositoryInterface(adminDbxCtx);
			}
			catch (Exception e) {
				logger.error("Failed to get admin context for " + ConfigDataUpdateThread.class.getSimpleName() + " of " + rp.objectClass.getSimpleName(), e);
			}

			browseFetchObjectFilter = rp.browseFetchTransformationFilter;

			charEncoding = rp.charEncoding;
			smartObjectClass = rp.smartObjectClass;
			// directoryPath and objectFile are the enclosing persistor's fields, and the enclosing
			// instance is rp itself, because the thread is created from rp.
			if (rp.objectFile == null) {
				folderPathUrl = rp.makeDirPathUrl(directoryPath);
				String pathUrlStr = folderPathUrl.toString();
				baseFolderPath = pathUrlStr.substring(0, pathUrlStr.lastIndexOf(FOLDER_SUFFIX_TAG)) + PATH_SEPARATOR;
				publicType = rp.publicType;
				// The transform role is compared only for the default smart class; the role text
				// stays null when no role is configured.
				if (smartObjectClass == SmartDashboardComponent.class) {
					doCompareRole = true;
					if (rp.entry_transform_role != null) {
						transformRole = rp.entry_transform_role.getText();
					}
				}
				suffix = rp.objectSuffix;
				extension = rp.extension;
			}
			else {
				objectPathUrl = rp.makeItemPathUrl(rp.baseDirectoryPath + PATH_SEPARATOR + objectFile);
				objectPath = objectPathUrl.toString();
			}
			isSimpleUnmarshalling = SimpleFrameworkEntity.class.isAssignableFrom(rp.objectClass);
			this.unmarshaller = unmarshaller;
			// The first update runs here, in the caller's thread, before the thread is started.
			updateCache();
		}

		@Override
		protected void doRun() {
			// Termination is checked again after each update, so a stop request skips the sleep.
			while (!isTerminated()) {
				updateCache();
				if (isTerminated() || latency <= 0) {
					continue;
				}
				try {
					Thread.sleep(latency);
				}
				catch (InterruptedException e) {}
			}
		}

		/**
		 * Same search rule as getMetadataInterfaceByPath, bound to the admin auth server captured
		 * in the constructor.
		 */
		private MetadataInterface getMetadataByPath(PathUrl pathUrl) throws Exception {
			PathFilter filter = new PathFilter(pathUrl, server);
			List<MetadataInterface> mis = repository.search(filter);
			if (mis == null || mis.size() == 0) {
				return null;
			}
			if (mis.size() == 1) {
				return mis.get(0);
			}
			for (MetadataInterface mi : mis) {
				if (smartObjectClass == null || smartObjectClass.isInstance(mi)) {
					return mi;
				}
			}
			return mis.get(0);
		}

		/**
		 * Reads one item and puts it into the cache with latency 0, keyed by path or, when none is
		 * given, by its own path URL. The value is stored before cast is called on Castable
		 * objects, and the location key is the entity key's last 17 characters. Errors are logged
		 * as warnings.
		 */
		private void updateObjectFromMetadata(MetadataInterface mi, String entityKey, String path, long currentTimestamp) throws Exception {
			if (mi == null) {
				mi = repository.fetch(entityKey + OBJECT_METADATA_TYPE);
			}
			if (mi == null) {
				return;
			}
			InputStream inpStr = null;
			InputSource inpSrc = null;
			try {
				EntryInterface entry = null;
				try {
					// The entry is built from the instantiator when possible, through the
					// enclosing persistor's method with the admin context, and otherwise from the
					// plain service object.
					entry = AdapterFactory.adaptEntry(((SmartDashboardFrameworkInterface)mi).newServiceObject(getEntryInstantiatorObject(adminDbxCtx)));
				}
				catch (Exception e) {}
				if (entry == null) {
					entry = AdapterFactory.adaptEntry(((SmartDashboardFrameworkInterface)mi).newServiceObject());
				}
				inpStr = entry.getInputStream();
				inpSrc = new InputSource(inpStr);
				inpSrc.setEncoding(charEncoding);

				if (isSimpleUnmarshalling) {
					InputStream inpByteStr = inpSrc.getByteStream();
					byte[] readData = StreamUtils.copyToByteArray(inpByteStr);
					inpByteStr.close();
					SimpleFrameworkEntity simpleObject = (SimpleFrameworkEntity)objectClass.newInstance();
					simpleObject.setContent(new String(readData));
					if (path == null) {
						path = mi.getPathUrl().toString();
					}
					if (simpleObject instanceof PersistedDashboardFrameworkEntity) {
						simpleObject.setLocation(ObjectLocation.fromKeyEntityKeyPath(entityKey.substring(entityKey.length() - 17), entityKey, path));
					}
					cache.put(path == null ? mi.getPathUrl().toString() : path, new TimestampedCachedObject(currentTimestamp, 0, simpleObject));
					if (simpleObject instanceof Castable) {
						((Castable) simpleObject).cast();
					}
				}
				else {
					// The one Unmarshaller passed in at construction is reused for every item.
					Object object = unmarshaller.unmarshal(inpSrc);
					if (path == null) {
						path = mi.getPathUrl().toString();
					}
					if (object instanceof PersistedDashboardFrameworkEntity) {
						((PersistedDashboardFrameworkEntity)object).setLocation(ObjectLocation.fromKeyEntityKeyPath(entityKey.substring(entityKey.length() - 17), entityKey, path));
					}
					if (object instanceof Castable && ((Castable) object).isContentCopied()) {
						inpStr = entry.getInputStream();
						int size = 1024;
						byte[] content;
						if (inpStr instanceof ByteArrayInputStream) {
							size = inpStr.available();
							content = new byte[size];
							inpStr.read(content, 0, size);
						}
						else {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							content = new byte[size];
							int len;
							while ((len = inpStr.read(content, 0, size)) != -1) {
								baos.write(content, 0, len);
							}
							content = baos.toByteArray();
						}
						((Castable) object).setContentCopy(content);
					}
					cache.put(path, new TimestampedCachedObject(currentTimestamp, 0, object));
					if (object instanceof Castable) {
						((Castable) object).cast();
					}
				}
			}
			catch (Exception e) {
				logger.warn("Failed to read object from repository: " + (path == null ? mi.getPathUrl().toString() : path), e);
			}
			finally {
				try {
					if (inpStr != null) {
						inpStr.close();
					}
				}
				catch (Exception e) {}
			}
		}

		/**
		 * Runs one update pass. Single-file mode compares the cached object's date with a browse
		 * fetch of the known entity key and returns when it is unchanged; otherwise it removes the
		 * old object, looks the file up by path and reloads it. Folder mode reads the folder
		 * members, drops cached keys that are no longer members, and reloads members whose date
		 * differs or that are not cached. Any exception is logged and ends the pass.
		 */
		private void updateCache() {
			long currentTimestamp = INVALID_TIMESTAMP;

			MetadataInterface mi = null;
			BrowseMetadataInterface bmi = null;
			Map<String, BrowseMetadataInterface> newObjects = new HashMap<String, BrowseMetadataInterface>();
			try {
				if (objectPathUrl != null) {
					TimestampedCachedObject cachedObject = (TimestampedCachedObject) cache.get(objectPath);
					// The entity key is known only after a first successful lookup, so the first
					// pass goes straight to the path lookup.
					if (cachedObject != null && objectEntityKey != null) {
						try {
							bmi = repository.browseFetch(objectEntityKey, browseFetchObjectFilter);
						}
						catch (Exception e) {}
						if (bmi != null) {
							currentTimestamp = bmi.getModifyDate();
							if (currentTimestamp == cachedObject.getTimestamp()) {
								return;
							}
							Object object = cachedObject.getObject();
							if (object instanceof Castable) {
								((Castable) object).removeCast();
							}
							cache.remove(objectPath);
						}
					}
					mi = getMetadataByPath(objectPathUrl);
					if (mi == null) {
						logger.error("Unable to initialize " + publicType + " from reading " + objectPath);
						return;
					}
					objectEntityKey = mi.getEntityKey();
					// When no date was read above, it comes from a browse fetch or from the
					// metadata, and any cached copy is released and removed before reloading.
					if (currentTimestamp == INVALID_TIMESTAMP) {
						try {
							bmi = repository.browseFetch(objectEntityKey, browseFetchObjectFilter);
						}
						catch (Exception e) {}
						if (bmi != null) {
							currentTimestamp = bmi.getModifyDate();
						}
						else {
							currentTimestamp = mi.getModifyDate().getTime();
						}
						if (cachedObject != null) {
							Object object = cachedObject.getObject();
							if (object instanceof Castable) {
								((Castable) object).removeCast();
							}
							cache.remove(objectPath);
						}
					}
					updateObjectFromMetadata(mi, objectEntityKey, objectPath, currentTimestamp);
				}
				else {
					String browseChildType, browseChildUrlStr, browseChildKey;
					Object object, cachedKey;
					TimestampedCachedObject cachedObject = null;
					List<Object> cachedKeys;

					bmi = null;
					boolean isInitial;
					boolean doGetObject = false;
					// The folder's entity key is resolved once and kept; until it resolves, each
					// pass retries the path lookup.
					if (folderEntityKey == null) {
						mi = getMetadataByPath(folderPathUrl);
						if (mi != null) {
							folderEntityKey = mi.getEntityKey();
							try {
								bmi = repository.browseFetch(folderEntityKey, null);
							}
							catch (Exception e) {}
							doGetObject = true;
						}
					}
					if (folderEntityKey != null) {
						if (!doGetObject) {
							try {
								bmi = repository.browseFetch(folderEntityKey, null);
							}
							catch (Exception e) {}
						}
					}
					// A failed folder browse leaves the cache unchanged for this pass.
					if (bmi != null) {
						newObjects.clear();
						List<BrowseMetadataInterface> browseChildren = bmi.getMembers();
						if (browseChildren != null) {
							for (BrowseMetadataInterface browseChild : browseChildren) {
								if (browseChild.isAFolder()) {
									continue;
								}
								browseChildType = browseChild.getSmartType();
								// Members count when their smart type is the public type, or when
								// the type is "Metadata" and the name ends in the extension; their
								// keys are built like the item URLs in getObjects.
								if ("Metadata".equals(browseChildType)) {
									if (!browseChild.getName().endsWith(extension)) {
										continue;
									}
								}
								else if (!browseChildType.equals(publicType)) {
									continue;
								}
								browseChildUrlStr = baseFolderPath + browseChild.getName() + suffix;
								newObjects.put(browseChildUrlStr, browseChild);
							}
						}
						// With no matching members, each cached object is released with removeCast
						// and removed, together with its companion keys ending in "_H" and "_O".
						if (newObjects.size() == 0) {
							cachedKeys = cache.getKeys();
							if (cachedKeys != null) {
								for (Object key : cachedKeys) {
									object = cache.get(key);
									if (object == null || !(object instanceof TimestampedCachedObject)) {
										continue;
									}
									object = ((TimestampedCachedObject) object).getObject();
									if (object instanceof Castable) {
										((Castable) object).removeCast();
									}
									cache.remove(key);
									cache.remove((String)key + "_H");
									cache.remove((String)key + "_O");
								}
							}
						}
						else {
							// Cached keys that are not current members are removed in the same
							// way.
							cachedKeys = cache.getKeys();
							if (cachedKeys != null) {
								for (Object key : cachedKeys) {
									if (!newObjects.containsKey(key)) {
										object = cache.get(key);
										if (object == null || !(object instanceof TimestampedCachedObject)) {
											continue;
										}
										object = ((TimestampedCachedObject) object).getObject();
										if (object instanceof Castable) {
											((Castable) object).removeCast();
										}
										cache.remove(key);
										cache.remove((String)key + "_H");
										cache.remove((String)key + "_O");
									}
								}
							}
							int counter = 0;
							for (Map.Entry<String, BrowseMetadataInterface> newObject : newObjects.entrySet()) {
								// Every tenth item calls Thread.yield, letting other threads run
								// during a long reload.
								if (++counter >= 10) {
									counter = 0;
									Thread.yield();
								}
								cachedObject = (TimestampedCachedObject) cache.get(cachedKey = newObject.getKey());
								bmi = newObject.getValue();
								currentTimestamp = bmi.getModifyDate();
								if (cachedObject != null) {
									if (cachedObject.getTimestamp() == currentTimestamp) {
										continue;
									}
									isInitial = false;
								}
								else {
									isInitial = true;
								}
								browseChildKey = bmi.getISEntityKey();
								// Metadata is fetched by the member's id, the last 17 characters
								// of its entity key, plus "/Transformation". When the role check
								// applies, only members with the configured role are loaded.
								mi = repository.fetch(browseChildKey.substring(browseChildKey.length() - 17) + OBJECT_METADATA_TYPE);
								if (mi != null && (!doCompareRole || ((Transformation)mi.getRepositoryEntity()).getTransformRole().equals(transformRole))) {
									// A changed member is released and removed, with its companion
									// keys, before it is reloaded; one that fails the role check
									// is left as cached.
									if (!isInitial) {
										object = cachedObject.getObject();
										if (object instanceof Castable) {
											((Castable) object).removeCast();
										}
										cache.remove(cachedKey);
										cache.remove(cachedKey + "_H");
										cache.remove(cachedKey + "_O");
									}
									updateObjectFromMetadata(mi, browseChildKey, null, currentTimestamp);
								}
							}
						}
					}
				}
			}
			catch (Exception e) {
				logger.warn("Exception when updating cache", e);
			}
		}
	}
}
