/*
 * Holds the persisted settings for one event candidate type handler: the handler class to
 * instantiate, a handler type string, two software component names and two Boolean suppression
 * flags, read and written only through plain getters and setters.
 */
package com.ralnoro.bi.eventgen;

import com.ralnoro.bi.dashboard.common.PersistedDashboardFrameworkEntity;

/**
 * Contains configuration data for an EventCandidateTypeHandler
 */
public class EventCandidateTypeHandlerConfig extends PersistedDashboardFrameworkEntity {

	/**
	 * EventGenerator passes this name to Class.forName and instantiates the class; a null or
	 * unknown name makes that handler's creation fail, so it is skipped.
	 */
	private String classname = null;
	private String handlerType = null;
	private String softwareComponentName = null;
	private String logonSoftwareComponentName = null;
	/**
	 * Both Boolean flags start as FALSE, but the setters accept null, so code that unboxes a
	 * getter result must allow for null.
	 */
	private Boolean suppressRedundantEventGenValve = Boolean.FALSE;
	
	private Boolean suppressContentFetch = Boolean.FALSE;

	public Boolean getSuppressContentFetch() {
		return suppressContentFetch;
	}

	public void setSuppressContentFetch(Boolean suppressContentFetch) {
		this.suppressContentFetch = suppressContentFetch;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getHandlerType() {
		return handlerType;
	}

	public void setHandlerType(String handlerType) {
		this.handlerType = handlerType;
	}

	public String getLogonSoftwareComponentName() {
		return logonSoftwareComponentName;
	}

	public void setLogonSoftwareComponentName(String logonSoftwareComponentName) {
		this.logonSoftwareComponentName = logonSoftwareComponentName;
	}

	public String getSoftwareComponentName() {
		return softwareComponentName;
	}

	public void setSoftwareComponentName(String softwareComponentName) {
		this.softwareComponentName = softwareComponentName;
	}

	/**
	 * @return the suppressRedundantEventGenValve
	 */
	public Boolean getSuppressRedundantEventGenValve() {
		return suppressRedundantEventGenValve;
	}

	/**
	 * @param suppressRedundantEventGenValve the suppressRedundantEventGenValve to set
	 */
	public void setSuppressRedundantEventGenValve(
			Boolean suppressRedundantEventGenValve) {
		this.suppressRedundantEventGenValve = suppressRedundantEventGenValve;
	}
	
	

}
