package com.ralnoro.bi.eventgen;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.mock.DashboardServicesMock;
import com.ralnoro.framework.services.ServicesFacadeInterface;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.IdentityGroupInterface;
import com.ralnoro.services.information.metadata.LoginInterface;
import com.ralnoro.services.information.metadata.PersonInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.svcs.authentication.helper.TrustedAuthenticationException;
import com.ralnoro.svcs.authentication.helper.TrustedUserFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for returning a "Remote" UserContextInterface
 * object from a "Local" one.  The remote one is used to create a SessionContextInterface
 * which allows the remote user to execute code on the remote server with their own
 * UserRights.
 * 
 * This class should not be used to retrieve a local user's UserContext object.  Note
 * that in the current implementation, an admin user is used
 * to retrieve the unrestricted UserContextInterface object - users shouldn't have this
 * ability.
 * 
 *
 */
public class Impersonator {
	
	private static Logger logger = Logger.getLogger(Impersonator.class);
	
	private UserContextInterface _userContext;
	
	private UserServiceInterface _localUserService;

	private ServicesFacadeInterface _services;
	
	private UserContextInterface omrAdminUser = null;
	
	/**
	 * The lazy init in getInstance is unsynchronized, so concurrent first calls may create two
	 * instances, each with its own configuration and caches.
	 */
	private static Impersonator _singleton = null;
	
	private String publishUserName = null;
	
	private String trustedUserName = null;
	
	private String authDomain;
	
	private RepositoryInterface rep = null;
	
	/**
	 * Both caches are plain HashMaps. ucMap is keyed by login name and scMap by user name; both
	 * are only used while holding this instance's lock.
	 */
	private Map<String, UserContextInterface> ucMap = new HashMap<String, UserContextInterface>();
	private Map<String, SessionContextInterface> scMap = new HashMap<String, SessionContextInterface>();
	private Map<String, UserContextInterface> scUcMap = new HashMap<String, UserContextInterface>();
	
	
	/**
	 * Get the singleton instance of this class
	 * 
	 * @return Impersonator instance
	 */
	public static Impersonator getInstance() {
		if (_singleton == null) {
			_singleton = new Impersonator();
		}
		return _singleton;
	}
	
	
	/**
	 * Set the publish user name.
	 * 
	 * The publishuser is typically the user that the trusted user authenticates under to get
	 * their Metadata UserContext.
	 * 
	 * @param publishUserName Publish user name
	 */
	public void setPublishUserName(String publishUserName) {
		this.publishUserName = publishUserName;
	}
	
	
	/**
	 * Set the truted user name.
	 * 
	 * This trusted user's metadata UserContext will be used to authenticate to remote servers when
	 * requesting remote content.
	 * 
	 * @param trustedUserName Trusted user name
	 */
	public void setTrustedUserName(String trustedUserName) {
		this.trustedUserName = trustedUserName;
	}
	
	
	/**
	 * returns supplied trusted user or the publish user if trusted user is not set
	 * @return
	 */
	public String getTrustedUserName() {
		// Falls back to the publish user, so an unset trusted user means the publish user's
		// context serves both roles.
		return (this.trustedUserName != null ? this.trustedUserName : this.publishUserName);
	}
	
	
	/**
	 * Set the authentication domain
	 * 
	 * @param domain - Authentication domain
	 */
	public void setAuthenticationDomain(String domain) {
		this.authDomain = domain;
	}
	
	
	/**
	 * Set the user service used to generate user contexts
	 * 
	 * @param localUserService - UserService object
	 */
	public void setLocalUserService(UserServiceInterface localUserService) {
		this._localUserService = localUserService;
	}
	
	
	/**
	 * Get the user service used to generate user contexts
	 * 
	 * @return - UserService object
	 */
	public UserServiceInterface getLocalUserService() {
		return _localUserService;
	}
	
	
	/**
	 * Accepted for configuration; the remote user service is not used.
	 * 
	 * @param remoteUserService - UserService object
	 */
	public void setRemoteUserService(UserServiceInterface remoteUserService) {
	}
	
	
	
	/**
	 * Set user context to be used to create remote user contexts.
	 * 
	 * This user must be capable of logging into the local user service
	 * (the user service that will be used to generate local user 
	 * contexts and the user service where the remote user context will 
	 * be created).
	 * 
	 * @param userContext Admin user context
	 */
	public void setUser(UserContextInterface userContext) {
		this._userContext = userContext;
	}
	
	
	/**
	 * Accepted for configuration; the admin user context is created on demand.
	 * @param auc
	 */
	public void setOmrAdminUC(UserContextInterface auc) {
	}
	
	
	/**
	 * Get the OMR admin user context, recreating it if it has been destroyed.
	 * @return
	 * @throws Exception 
	 */
	private UserContextInterface getOmrAdminUC() throws Exception {
		
		// If the cached admin context has been destroyed, the cache is flushed and the context is
		// rebuilt once. The result is not checked a second time.
		UserContextInterface omrUser = getOmrAdminUC(false);
		
        // Throws NullPointerException if getUserContextForLogin returned null, for example after a
        // failed authentication.
        if (omrUser.isDestroyed()) {
        	logger.debug("omrUser is destroyed - flushing admin context");
        	omrUser = getOmrAdminUC(true);
        }
        return omrUser;
        
	}
	
	
	/**
	 * Get the cached OMR admin user context, creating it if needed.
	 * 
	 * @param flushCache
	 * @return
	 * @throws Exception
	 */
	private synchronized UserContextInterface getOmrAdminUC(boolean flushCache) throws Exception {
		//synchronized so simultaneous callers don't create multiple objects
		if (flushCache) {
			logger.debug("flushing omr admin user context and respository");
			this.omrAdminUser = null;
			// The repository is tied to the admin context, so it is dropped together with it and
			// fetched again lazily.
			rep = null;
		}
		
		if (omrAdminUser == null) {
			omrAdminUser = getUserContextForLogin(publishUserName, flushCache);
		}
		
		return omrAdminUser;
	}
	

	
	/**
	 * Set the services interface
	 * 
	 * @param services - Service facade interface
	 */
	public void setServices(ServicesFacadeInterface services) {
		this._services = services;
	}
	
	/**
	 * Get an unrestricted user context object from the local user service.
	 * 
	 * @return Unrestricted UserContext object
	 */
	public UserContextInterface getUnrestrictedUserContext() throws Exception {

    	return getOmrAdminUC();
	}
	
	/**
	 * Get admin user context
	 * @return
	 */
	public UserContextInterface getAdminUserContext() throws Exception{
		return _userContext;
	}
	
	
	
	/**
	 * This routine returns the user context for the input user name from the login in the
	 * authentication repository.
	 * @param name - name of user
	 * @return
	 * @throws Exception
	 */
	public UserContextInterface getUserContextByName(String name, boolean flushCache) throws Exception
	{
		// Throws NullPointerException if name is null.
		UserContextInterface omrUser = getOmrAdminUC();

		// the publish and trusted users use the admin context directly
		if (name.equals(this.publishUserName)  || name.equals(getTrustedUserName())) {
			return omrUser;
		}
		
		if (rep == null) {
			rep = omrUser.getAuthRepository();
		}

		Filter filter = new Filter();
		filter.setName(name);

		//search repository
		logger.debug("omrUser is " + omrUser.getName());
		logger.debug("publishUsername is "+publishUserName);

		List searchList = null;
		try {
			// A failed search is taken to mean a stale admin context. The context and repository
			// are rebuilt and the search is retried once; a second failure propagates.
			searchList = rep.search(filter);
		} catch (Exception e) {
			logger.debug("Error searching repository for user " + name + " - resetting omr admin context - " + e.getMessage());

			//restore stale user context in omr helper and then refresh local one
			omrUser = getOmrAdminUC(true);

			//get a new repository object from the new context
			rep = omrUser.getAuthRepository();

			//re-run query using new repository object
			searchList = rep.search(filter);
		}
		Iterator searchItor = searchList.iterator();
		PersonInterface person = null;
		
		// Only the first PersonInterface match is used; other result types are skipped.
		while (searchItor.hasNext()){
			Object o = searchItor.next();
			if (o instanceof PersonInterface)
			{
				person = (PersonInterface) o;
				break;
			}
			
		}
		
		if (person == null) return null;
		
		person.getSubscribers();
		person.getIdentifier();
		person.getEntityURL();
		person.newServiceObject();
		person.getRepositoryEntity();
		person.getContainer();
		person.getAttributes();

		List logins = person.getLogins();
		
		person.getUserIds();
		person.getIdentities();

		//get the user context for the first login in the authentication domain
		UserContextInterface uc = null;
		// Takes the first login in authDomain whose context can be created. Logins that fail are
		// skipped, and null is returned if none succeed.
		Iterator itor = logins.iterator();
		while (itor.hasNext()) {
			Object o = itor.next();
			if (!(o instanceof LoginInterface))
				continue;
			LoginInterface login = (LoginInterface) o;

			if (login == null) continue;
			
			String userIdentifier = login.getUserId();
			String domain = login.getDomain();
			// Defaults the domain permanently, so the first call without a configured domain fixes
			// it at "DefaultAuth".
			if (authDomain == null) authDomain = "DefaultAuth";
			if ((domain != null) && (domain.equals(authDomain)))  {
				uc = getUserContextForLogin(userIdentifier.toString(), flushCache);
				if (uc != null) {
					logger.debug("Got UserContext for login: " + userIdentifier);
					break;
				}
			}
		}

		return uc;
	}
	
	
	/**
	 * This routine returns the UserContext for the specified group
	 * @param groupName - user group
	 * @param flushCache - rebuild cached user contexts
	 * @return contextInterface
	 * @throws Exception
	 */
	public UserContextInterface getUserContextForGroup(String groupName, boolean flushCache)
	throws Exception {
		IdentityGroupInterface groupIdentity = null;
		Filter filter = new Filter();
		filter.setName(groupName);

		// A search failure here is logged and treated as no group found, unlike
		// getUserContextByName, which lets the retry error propagate.
		try {
	        UserContextInterface omrUser = getOmrAdminUC();

			if (rep == null) {
				rep = omrUser.getAuthRepository();
			}

			List searchList = null;
			try {
				searchList = rep.search(filter);
			} catch (Exception e) {
				logger.debug("error searching repository for group " + groupName + " - resetting omr admin context - " + e.getMessage());

				//restore stale user context in omr helper and then refresh local one
				omrUser = getOmrAdminUC(true);

				//get a new repository object from the new context
				rep = omrUser.getAuthRepository();

				//re-run query using new repository object
				searchList = rep.search(filter);
			}
	
	        Iterator searchItor = searchList.iterator();
	        while (searchItor.hasNext()){
	          Object o = searchItor.next();
	          if (o instanceof IdentityGroupInterface) {
	             groupIdentity = (IdentityGroupInterface) o;
	             break; //break out of the loop after we find the group that matches
	           }
	         }
		} catch (Exception e) {
			logger.debug("Error in getGeneralServersGroup", e);
		}

		if (groupIdentity == null) return null;
		
		List logins = groupIdentity.getLogins();
		Iterator itor = logins.iterator();
		while (itor.hasNext())
		{
			// The cast assumes every login entry is a LoginInterface. The person lookup checks the
			// type, but this loop does not.
			LoginInterface login = (LoginInterface) itor.next();
			String loginDomain = login.getDomain();
			
			
			//accept a login in the authentication domain or in InternalAuth
			if (authDomain == null) authDomain = "DefaultAuth";
			// Also accepts an InternalAuth login, and returns on the first match even if that
			// context turns out to be null.
			if ((loginDomain != null && loginDomain.equals(authDomain)) || "InternalAuth".equals(loginDomain))
			{
				String userid = login.getUserId();
				return getUserContextForLogin(userid, flushCache);
			}
		}
		return null;

	}

	
	
	/**
	 * Routine returns a userContext for the input user or group principle
	 * @param principal
	 * @param isUser
	 * @return
	 */
	public UserContextInterface getUserContextForPrincipal(String principal, boolean isUser, boolean flushCache)
	throws Exception
	{
		UserContextInterface userCtx = null;
		
		if (isUser)
		{
			userCtx = getUserContextByName(principal, flushCache);
		}
		else 
		{
			userCtx = getUserContextForGroup(principal, flushCache);
		}
		
		return userCtx;
		
	}




	/**
	 * Generate remote user context from local (jms-based) user context.
	 * 
	 * @param origCtx - Local user context
	 * @return Remote UserContext object
	 */
	public UserContextInterface getRemoteUserContextFromLocalUserContext(UserContextInterface origCtx, boolean flushCache) {
		
		//username
		if(origCtx == null) return null;
		
		// Uses the first identity in authDomain. The resolved user name is preferred, with the
		// context name as a fallback. Any failure returns null.
		try {
			
			//get remote user context from login
			List identities = origCtx.getIdentities();
			Iterator itor = identities.iterator();
			while (itor.hasNext()) {
				UserIdentityInterface uii = (UserIdentityInterface)itor.next();
				String domain = uii.getDomain();
	
				String username = uii.getResolvedUserName();

				if (username == null) {
					username = origCtx.getName();
				}

		
				if (authDomain == null) authDomain = "DefaultAuth";
				
				if ((username != null) && (domain != null) && (domain.equals(authDomain))) {
					return getUserContextForLogin(username, flushCache);
				}
			}
			
		} catch (Exception e) {
			logger.warn("Couldn't create UserContext: " + e.getMessage());
			logger.debug("Stack trace", e);
		}
		return null;
	}
	
	/**
	 * This routine returns the UserContext for the login in the
	 * authentication repository.
	 * @param login - name of login - actually a user
	 * @return UserContext
	 */
	public synchronized UserContextInterface getUserContextForLogin(String login, boolean flushCache) throws Exception {
		
		UserContextInterface tempUser = ucMap.get(login);
			
		//if forceFlush or userContext has been destroyed...
		if ((tempUser != null) && (flushCache || tempUser.isDestroyed())) {
			logger.debug("Flushing user context for " + login);
			//...we need to flush the current user context objects and rebuild from scratch
			tempUser = null;
			ucMap.remove(login);
		}
		
				
		if (tempUser == null) {
			// Group logins must be enabled so that contexts for group logins can be created.
			this._localUserService.setGroupLoginEnabled(true);
			try {
	    			
				//authenticate to trusted user service
        		DashboardServicesMock dsm = (DashboardServicesMock)DashboardServicesMock.getInstance();
				TrustedUserFactory tuf = new TrustedUserFactory(this._localUserService);
				tuf.setDomain(dsm.getTrustedAuthenticationDomain());
				
	    		try {
	    			// A failed trusted authentication leaves tempUser null, and that null is still
	    			// cached at the put below.
	    			tempUser = tuf.create(login);
	    		} catch (TrustedAuthenticationException tae) {
	    			logger.warn("Failed to authenticate user " + login + ".", tae);
	    		}
	    			
	    		//restore admin mode
    			if (tempUser != null) {
	    			// Only the trusted or publish user gets local admin mode. A failure to enable
	    			// it is ignored and the context is still returned.
	    			if ((this.trustedUserName != null && login.equals(this.trustedUserName)) ||
	    				(this.publishUserName != null && login.equals(this.publishUserName))) {
	    				try {
	    					tempUser.enableLocalAdminMode(this.authDomain);
	    				}	    				
	    				catch(Exception e) {
	    					
	    				}
	    			}
    			}
    			
	    		// A null entry is stored when authentication failed. The next call finds null,
	    		// skips the flush check, and tries again.
	    		ucMap.put(login, tempUser);
			} catch (Exception e) {
	        	logger.debug("Exception creating user context for login - " + login + " - " + e.getMessage());
			}

		}

		return tempUser;
	}
	
	

	/**
	 * From the remote UserContext object for the specified user, get the 
	 * SessionContext object.
	 * 
	 * @param userName
	 * @return SessionContextInterface object
	 */
	public SessionContextInterface getSessionContextByName(String userName, boolean flushCache) throws Exception
	{
        UserContextInterface tempUser = null;
        if (userName != null) {
        	tempUser = getUserContextByName(userName, flushCache);
        } else {
        	// A null name falls back to the admin context set through setUser.
        	tempUser = this._userContext;
        }
        
        SessionContextInterface remoteSessionContext;
        //if trustedUser or publishUser, we will cache.
		if (userName != null && (userName.equals(this.trustedUserName) || userName.equals(this.publishUserName))) {
			synchronized (this) {
				remoteSessionContext = scMap.get(userName);
				if (remoteSessionContext == null || flushCache || scUcMap.get(userName) != tempUser) {
					remoteSessionContext = _services.getSessionService().newSessionContext(tempUser);
					scMap.put(userName, remoteSessionContext);
					scUcMap.put(userName, tempUser);
				}
			}
		}
		else {
			remoteSessionContext = _services.getSessionService().newSessionContext(tempUser);				
		}
		
		return remoteSessionContext;
	}

}
