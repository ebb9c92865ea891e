/*
 * Answers read, write, delete and create checks for one repository object without loading the
 * object itself. While the shadow is fresh, each check first looks in the context's permission
 * cache. Otherwise it fetches the object's metadata through the user's repository and asks that
 * metadata. It then pushes the freshness deadline forward and stores the answer in the context
 * cache. One deadline covers all four permission names, and any failure ends in false rather than
 * an exception.
 */
package com.ralnoro.bi.dashboard.persistence;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of Object Shadow, mediates the persistant state
 * of the actual object without pulling the entire thing back.
 *
 */
public class ObjectShadowImpl implements ObjectShadow, Serializable {

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(ObjectShadowImpl.class);

	private String objectEntityKey; // the primary key which is used to identify the object instance
	private String objectPathUrl; 
	private String cachedPermissionKey;
	/**
	 * The default freshness window is 60 * 1000 * 2 = 120000 ms, two minutes.
	 */
	private long timeToLive = 60L * 1000L * 2L;
	private long staleTime;

	public ObjectShadowImpl() {
		this.objectEntityKey = null;
		this.objectPathUrl = null;
		this.cachedPermissionKey = null;
		// A stale time of 0 is already in the past, so the first permission check on this instance
		// goes to the repository.
		this.staleTime = 0;
	}

	public ObjectShadowImpl(String entityKey, String pathUrl, long ttl) {
		setInit(entityKey, pathUrl, ttl);
	}

	/**
	 * A negative ttl keeps the current window, so setInit(k, p, -1) on a new instance goes stale
	 * 120000 ms later; for key "abc" the cache key prefix becomes "_permission_abc_".
	 */
	public void setInit(String entityKey, String pathUrl, long ttl) {
		this.objectEntityKey = entityKey; 
		this.objectPathUrl = pathUrl; // can be null
		this.cachedPermissionKey = "_permission_" + entityKey + "_";
		if(ttl >= 0)
			timeToLive = ttl;
		staleTime = System.currentTimeMillis() + timeToLive;
	}
	
	// interface ObjectShadow
	public String getShadowKey() {
		return this.objectEntityKey;
	}
	
	public boolean isReadAuthorized(DashboardContext ctx) {
		return hasPermission(ctx, "Read");
	}
	
	public boolean isWriteAuthorized(DashboardContext ctx) {
		return hasPermission(ctx, "Write");
	}
	
	public boolean isDeleteAuthorized(DashboardContext ctx) {
		return hasPermission(ctx, "Delete");
	}
	
	public boolean isCreateAuthorized(DashboardContext ctx) {
		return hasPermission(ctx, "Create");
	}

	private MetadataInterface getMetadata(DashboardContext ctx) {
		MetadataInterface myMd = null;
		try {
			UserContextInterface uci = ctx.getUserContext();
			if(uci != null) {
				AppConfig config = (AppConfig)SpringApplicationContext.getBean("dashboardAppConfig");
				if(config != null) {
					RepositoryInterface repos = null;
					try {
						repos = uci.getRepository(config.getRepository());
					} catch(Exception e){}
					// The repository named in the dashboardAppConfig bean is tried first; if that
					// lookup throws or gives null, the first RepositoryInterface in the user's
					// list is taken.
					if(repos == null) { // fallback to the first in list
						try {
							List<?> reposList = uci.getRepositories();
							Iterator<?> iter = reposList.iterator();
							Object anobj = null;
							while(iter.hasNext()) {
								anobj = iter.next();
								if(anobj instanceof RepositoryInterface) {
									repos = (RepositoryInterface)anobj;
									break;
								}
							}
						} catch (Exception e) {}
					}
					// Fetches by the text after the last "id=", so a key ending "id=A5" asks for
					// "A5/Transformation"; any exception is logged and null returned.
					myMd = repos.fetch(objectEntityKey.substring(objectEntityKey.lastIndexOf("id=")+3) + "/Transformation");
				}
			}
		} catch(Exception e) {
			if(logger.isErrorEnabled()) {
				logger.error("Failed to metadata interface for: " + ctx.getFixedUserId() + " (" + objectPathUrl + ")", e);
			}
		}
		return myMd;
	}
	
	private boolean hasPermission(DashboardContext ctx, String perm) {
		String username = null;
		String objKey = null;
		SessionContextInterface sc = null;
		try {
			Boolean permB = null;
			boolean b = false;				
			// A cached answer is used only before the deadline; past it the repository is asked
			// again, even if the context still holds a value.
			if(isStale() == false) {
				permB = getCachedPermission(ctx, perm);
				if(permB != null)
					return permB.booleanValue();
			}
			MetadataInterface metadata = getMetadata(ctx);
			if(metadata == null) {
				logger.error("Can't get permission for null object; returning false");
				return false;
			}
			b = metadata.isAuthorized(perm);
			// Every successful repository answer extends the deadline for all permission names at
			// once.
			staleTime = System.currentTimeMillis() + timeToLive;
			cachePermission(ctx, perm, b);
			return b;
		} catch(Exception e) {
			logger.warn("Error getting permission: " + perm + " for user: " + username + " and object key: " + objKey + "; returning false", e); 
			return false;
		} finally {
			ctx.unlockResorces(sc);
		}
	}

	private Boolean getCachedPermission(DashboardContext ctx, String perm) throws RemoteException,
			ServiceException {
		// Cache entries are keyed by prefix plus permission name, e.g. "_permission_abc_Write";
		// with no context nothing is read or stored.
		return ctx == null ? null : ctx.getCachedPermission(cachedPermissionKey + perm);
	}

	private void cachePermission(DashboardContext ctx, String perm, boolean b) throws RemoteException,
			ServiceException {
		if(ctx == null)
			return;
		ctx.cachePermission(cachedPermissionKey + perm, b);
	}
	
	private boolean isStale() {		
		// The comparison is strict, so at exactly staleTime the shadow still counts as fresh.
		return staleTime < System.currentTimeMillis();
	}	
}
