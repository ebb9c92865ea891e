/*
 * Holds one data source definition as a transfer object: its id, name and description, the class
 * name of its provider, the id of the contribution it comes from, and whether default labels
 * apply. Every field starts null or false until its setter is called.
 */
package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.persistence.DTOObject;

/**
 * Transfer object of a data source definition, with the contribution of its provider and whether
 * the provider labels the data with its default labels.
 */
public class DataSourceDefDTO implements DTOObject {
	private static final long serialVersionUID = 1L;

	private String id = null;
	private String name = null;
	private String description = null;
	/**
	 * Holds the provider's class name as a plain string; nothing here checks that it names a class
	 * that can be loaded.
	 */
	private String providerClass = null;
	private String contributionId = null;
	/**
	 * Defaults to false, so default labels apply only to a definition whose loader calls
	 * setUseDefaultLabels(true).
	 */
	private boolean useDefaultLabels = false;

	public DataSourceDefDTO() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProviderClass() {
		return providerClass;
	}

	public void setProviderClass(String providerClass) {
		this.providerClass = providerClass;
	}

	public String getContributionId() {
		return contributionId;
	}

	public void setContributionId(String contributionId) {
		this.contributionId = contributionId;
	}

	public boolean isUseDefaultLabels() {
		return useDefaultLabels;
	}

	public void setUseDefaultLabels(boolean useDefaultLabels) {
		this.useDefaultLabels = useDefaultLabels;
	}
}
