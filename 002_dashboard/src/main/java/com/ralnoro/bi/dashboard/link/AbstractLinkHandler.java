package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The super class handles all the methods of the
 *   LinkHandler interface except a few that are
 *   different for each implementing object.
 *
 * This abstract class handles the response to the following:
 * 	List<String> getValidTargets();
 * 	void makeValidTargetsList();
 * 	Boolean getAllowCustomTargets();
 * 	Boolean getAllowTargetThisWindow();
 * 	Boolean getAllowTargetThisFrame();
 * 	Boolean getAllowTargetNewWindow();
 * 	Boolean getAllowLinkEditing();
 * 	Boolean getAllowAddingParameters();
 * 	String getDefaultTarget();
 * 	String getName(Locale locale);
 * 	String getName();
 *   
 * And this class gets some information from the LinkHandlerDefinition:
 * 	boolean supportsParameters();
 * 	String getId();
 *
 */
public abstract class AbstractLinkHandler implements LinkHandler {

	private static Logger logger = Logger.getLogger(AbstractLinkHandler.class);
    
	/**
	 * Must be set through setLinkHandlerDefinition before any other method is called, since every
	 * getter dereferences it.
	 */
	private LinkHandlerDefinition lHD = null;	
	/**
	 * Built on the first call to getValidTargets and then cached. A later change to the definition
	 * is not seen until makeValidTargetsList runs again.
	 */
	private List<String> validTargetsList = null;
	
	/**
	 * Set this object's LinkHandlerDefinition
	 */
	public void setLinkHandlerDefinition(LinkHandlerDefinition lHD) {
	
		this.lHD = lHD;
		
	} // end setLinkHandlerDefinition
	
	/**
	 * Return this object's LinkHandlerDefinition
	 */
	protected LinkHandlerDefinition getLinkHandlerDefinition() {
		
		return this.lHD;
		
	} // end getLinkHandlerDefinition
	
	/**
	 * Return the value of this hyperlink definition's supportsParameters value
	 */
	public boolean supportsParameters() {

		// A missing value counts as false.
		Boolean supportsParams = this.lHD.getSupportsParameters();
		
		// if the value is null, assume false
		return (supportsParams != null)? supportsParams : false;
		
	} // end supportsParameters
	
	/**
	 * Return this hyperlink definition's getDefaultTarget value as a String
	 */
	public String getDefaultTarget() {
		
		// The definition's default target must be non-null here.
		return this.lHD.getDefaultTarget().getText();
		
	}
	
	/**
	 * Return this hyperlink definition's getAllowCustomTargets value
	 */
	public Boolean getAllowCustomTargets() {
		
		return this.lHD.getAllowCustomTargets();
		
	}
	
	/**
	 * Return this hyperlink definition's getAllowTargetThisWindow value
	 */
	public Boolean getAllowTargetThisWindow() {
		
		return this.lHD.getAllowTargetThisWindow();
		
	}
	
	/**
	 * Return this hyperlink definition's getAllowTargetThisFrame value
	 */
	public Boolean getAllowTargetThisFrame() {
		
		return this.lHD.getAllowTargetThisFrame();
		
	}
	
	/**
	 * Return this hyperlink definition's getAllowTargetNewWindow value
	 */
	public Boolean getAllowTargetNewWindow() {
		
		return this.lHD.getAllowTargetNewWindow();
		
	}
	
	public Boolean getAllowLinkEditing() {
		
		return this.lHD.getAllowLinkEditing();
		
	}
	
	public Boolean getAllowAddingParameters() {
		
		return this.lHD.getAllowAddingParameters();
		
	}
	
	public String getId() {
		
		return this.lHD.getId();
		
	}

	public String getName(Locale locale) {
		
		return this.lHD.getName(locale);
		
	}
	
	public String getName() {
		
		return this.lHD.getName();
	
	}
	
	/**
	 * Return a List of String values that represent the
	 *   valid link targets that this link's properties define
	 */
	public List<String> getValidTargets() {
		
		if (this.validTargetsList == null) {
			this.makeValidTargetsList();
		}
		
		return this.validTargetsList;
	}

	/**
	 * Populate this.validTargetsList with link targets
	 *   according to the boolean values of
	 *   this link's properties.
	 */
	public void makeValidTargetsList() {
		
		this.validTargetsList = new ArrayList<String>();
		
		// Only a TRUE value allows a target, and null counts as not allowed. Targets are listed in
		// the order this window, new window, this frame.
		if (this.getAllowTargetThisWindow() == Boolean.TRUE) {
			this.validTargetsList.add(LinkHandlerDefinition.LINK_TARGET.THIS_WINDOW.getText());
		}
		
		if (this.getAllowTargetNewWindow() == Boolean.TRUE) {			
			this.validTargetsList.add(LinkHandlerDefinition.LINK_TARGET.NEW_WINDOW.getText());
		}
		
		if (this.getAllowTargetThisFrame() == Boolean.TRUE) {
			this.validTargetsList.add(LinkHandlerDefinition.LINK_TARGET.THIS_FRAME.getText());
		}
		
	}
	
	/**
	 * Check if the user of the given DashboardContext has at least the
	 * given access level to the object at the given location, denoted by
	 * the given sbip://... url  
	 */
	protected boolean hasAccess(DashboardContext ctx, String sbipUrl, String accessNeeded) {
		// Returns false when the object is not found, when the user lacks the access level, or
		// when the lookup throws a ServiceException or RemoteException. Each case is logged as a
		// warning, and other runtime exceptions propagate.
		boolean result = false;
		try {
			// Beans are fetched by name from the Spring context on every call.
			AppConfig appConfig = (AppConfig)SpringApplicationContext.getBean("dashboardAppConfig");
			DashboardServices ds = (DashboardServices)SpringApplicationContext.getBean("dashboardServices");
			String repository = appConfig.getRepository();
			UserContextInterface userContext = ctx.getUserContext();
			MetadataInterface metaObj = ds.
				getMetadataObjectByPath(sbipUrl, repository, userContext);
			if (metaObj == null) {
				logger.warn("Link does not exist: " + sbipUrl);
			} else if (!metaObj.isAuthorized(accessNeeded)) {
				logger.warn("User not authorized for link: " + sbipUrl);
			} else {
				result = true;
			}
		} catch (ServiceException e) {
			logger.warn("Error checking authorization: " + sbipUrl, e);
		} catch (RemoteException e) {
			logger.warn("Error checking authorization: " + sbipUrl, e);
		}
		return result;
	}
	
} // end abstract class AbstractLinkHandler
