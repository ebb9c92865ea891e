package com.ralnoro.bi.dashboard.common;

import java.io.Serializable;

/**
 * Names a dashboard entity (an indicator, a dashboard) that a remote client may request, returned
 * by the dashboard's web services: its id, type, name and location, and for alert candidates the
 * user or group (the principal) the entity is to be requested for.
 */
public class DashboardEntityRequestRef implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * All fields are null until set.
	 */
	private String id = null;
	private String type = null;
	private String name = null;
	private ObjectLocation location = null;
	/**
	 * Set only for alert candidates; stays null otherwise.
	 */
	private String requestingPrincipal = null;
	/**
	 * A free string; no values are checked here.
	 */
	private String requestingPrincipalType = null;

	public DashboardEntityRequestRef() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ObjectLocation getLocation() {
		return location;
	}

	public void setLocation(ObjectLocation location) {
		this.location = location;
	}

	public String getRequestingPrincipal() {
		return requestingPrincipal;
	}

	public void setRequestingPrincipal(String requestingPrincipal) {
		this.requestingPrincipal = requestingPrincipal;
	}

	public String getRequestingPrincipalType() {
		return requestingPrincipalType;
	}

	public void setRequestingPrincipalType(String requestingPrincipalType) {
		this.requestingPrincipalType = requestingPrincipalType;
	}
}
