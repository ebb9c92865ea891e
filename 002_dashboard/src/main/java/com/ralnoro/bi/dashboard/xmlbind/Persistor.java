/*
 * Declares the contract for a per-class store that reads, lists, searches, saves, deletes and
 * deactivates XML-bound objects. XMLBindFactory calls one of the two init forms, then passes its
 * own Castor XMLContext on every read and save call. The nested enums name cache key kinds, root
 * folders and the caching type, and the caching type also carries the base cache name.
 */
package com.ralnoro.bi.dashboard.xmlbind;

import com.ralnoro.bi.dashboard.cache.Cache;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.config.ClassesMap;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.persistence.LocalStore;
import com.ralnoro.bi.dashboard.security.ShadowBuilder;

import java.util.List;

import org.exolab.castor.xml.XMLContext;

public interface Persistor {
	/** enum for cache key type */
	public enum CACHE_KEY {
		ID, LOCATION;
	};
	
	/** enum for root folder */
	public enum ROOT_FOLDER {
		SYSTEM, PRODUCTS, USERS, EVENTGEN
	}

	/** enum for caching type */
	public enum CACHING_TYPE {
		/**
		 * CONFIG and USER carry the base cache name that XMLBindFactory fetches and uses as the
		 * prefix of the per-class cache name; NONE has a null name, and XMLBindFactory sets up a
		 * cache only for CONFIG or USER.
		 */
		CONFIG("configCache"), USER("userCache"), NONE(null);
		private String name;

		CACHING_TYPE(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
	
	void setObjectClass(Class<?> obj);
	
	/**
	 * XMLBindFactory calls this form only when its own object class is null, so the implementation
	 * sets itself up without a class or cache.
	 */
	void init() throws Exception;

	/**
	 * The cache may be null when the caching type is NONE or the chosen cache is invalid, and
	 * overrideClassMap is null when XMLBindFactory was started through its no-argument init.
	 */
	void init(Class<?> baseClass, Cache cache, ShadowBuilder shadowBuilder, String encoding, ClassesMap classesMap, ClassesMap overrideClassMap) throws Exception;

	long getCurrentTimestamp(DashboardContext ctx, XMLContext xmlContext, ObjectLocation location);

	List<Object> getObjects(DashboardContext ctx, XMLContext xmlContext);

	List<Object> getObjects(DashboardContext ctx, XMLContext xmlContext, boolean bypassCache);

	List<Object> getObjects(DashboardContext ctx, XMLContext xmlContext, String parentPath);

	List<Object> getObjects(DashboardContext ctx, XMLContext xmlContext, String parentPath, boolean bypassCache);

	List<Object> searchObjects(DashboardContext ctx, XMLContext xmlContext, String searchExpression, LocalStore.SEARCH_OPERATOR operator, LocalStore.SEARCH_CRITERIA criteria);

	void deleteObjects(DashboardContext ctx, String parentPath);

	Object getObject(DashboardContext ctx, XMLContext xmlContext, ObjectLocation location);

	Object getObject(DashboardContext ctx, XMLContext xmlContext, String absFilePath);

	Object getObject(DashboardContext ctx, XMLContext xmlContext, ObjectLocation location, boolean bypassCache);

	Object getObject(DashboardContext ctx, XMLContext xmlContext, String absFilePath, boolean bypassCache);

	/**
	 * XMLBindFactory passes a null location when the caller gave none.
	 */
	Object saveObject(DashboardContext ctx, XMLContext xmlContext, Object obj, ObjectLocation location) throws Exception;

	Object saveObject(DashboardContext ctx, XMLContext xmlContext, Object obj, String absFilePath) throws Exception;

	void deleteObject(DashboardContext ctx, Object obj) throws Exception;

	void deactivateObject(DashboardContext ctx, Object obj) throws Exception;

	boolean isCreateAuthorized(DashboardContext ctx) throws Exception;

	String getDefaultPath();

	String[] getFolderItems(DashboardContext ctx, String parentPath);

	/**
	 * XMLBindFactory calls this when an ObjectLocation has an empty path but a non-empty key,
	 * passing the key as absFilePath.
	 */
	Class<?> getObjectClass(String absFilePath);
}
