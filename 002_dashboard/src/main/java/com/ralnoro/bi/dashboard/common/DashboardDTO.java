package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.persistence.DTOObject;

/**
 * Transfer object for a dashboard: its name, its indicators and its root
 * layout element.
 */

public class DashboardDTO implements DTOObject {
	/**
	 * Serialized form of a dashboard: id, name, the indicator frame flag, indicator ids and
	 * locations, and the root layout element DTO.
	 */
	private static final long serialVersionUID = 1L;

	/* class attributes should be private */

	private String id;

	private String name;

	/**
	 * Defaults to false until it is set.
	 */
	private boolean indicatorFrameOn = false;

	private String[] indicatorIds;

	private ObjectLocation[] indicatorLocations;

	private LayoutElementDTO rootLayoutElement;

	public DashboardDTO() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean getIndicatorFrameOn() {
		return indicatorFrameOn;
	}

	public void setIndicatorFrameOn(boolean indicatorFrameOn) {
		this.indicatorFrameOn = indicatorFrameOn;
	}

	public String[] getIndicatorIds() {
		return indicatorIds;
	}

	/**
	 * The array is stored by reference, and the getter returns that same array.
	 */
	public void setIndicatorIds(String[] indicatorIds) {
		this.indicatorIds = indicatorIds;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Stored by reference like the ids. No check relates this array's length or order to
	 * `indicatorIds`.
	 */
	public void setIndicatorLocations(ObjectLocation[] indicatorLocations) {
		this.indicatorLocations = indicatorLocations;
	}

	public ObjectLocation[] getIndicatorLocations() {
		return indicatorLocations;
	}

	public void setRootLayoutElement(LayoutElementDTO rootLayoutElement) {
		this.rootLayoutElement = rootLayoutElement;
	}

	public LayoutElementDTO getRootLayoutElement() {
		return rootLayoutElement;
	}
}
