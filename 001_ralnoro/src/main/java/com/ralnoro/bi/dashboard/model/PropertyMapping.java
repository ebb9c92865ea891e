package com.ralnoro.bi.dashboard.model;

/**
 * This class represents the mapping between a property id and name and a label.
 * It allows something other than the id to be shown for a property.
 *
 */
public class PropertyMapping {

	/**
	 * propertyId is the key used to look up values in a DataPoint and to name table columns.
	 */
	private String propertyId = null;
	private String nameMapping = null;
	private String labelMapping = null;
	private String linkMapping = null;
	private String metaName = null;
	

	/**
	 * Get the property id
	 */
	public String getPropertyId() {

		return propertyId;
	}

	/**
	 * Set the property id for mapping (this is the key in the DataPoint) 
	 * @param propertyId
	 */
	public void setPropertyId(String propertyId) {

		this.propertyId = propertyId;
	}

	/**
	 * Get the name mapping for the propertyMapping
	 */
	public String getNameMapping() {

		return nameMapping;
	}

	/**
	 * Set the name mapping for the propertyMapping.(identifying mapping for the name - not value)
	 * @param nameMapping
	 */
	public void setNameMapping(String nameMapping) {

		this.nameMapping = nameMapping;
	}

	/**
	 * Get the label that will be displayed for the propertyId
	 */
	public String getLabelMapping() {

		// Without an explicit label, the property id is shown.
		if (labelMapping != null) {

			return labelMapping;
		}
		else {

			return propertyId;
		}
	}

	/**
	 * Set the label mapping for the propertyId
	 * @param labelMapping
	 */
	public void setLabelMapping(String labelMapping) {

		this.labelMapping = labelMapping;
	}


	/**
	 * Get the meta name (falls back to the property id)
	 * @return String the metaname
	 */
	public String getMetaName() {

		// Without an explicit meta name, the property id is used, so this never returns null once
		// the id is set.
		if (metaName != null) {

			return metaName;
		}
		else {

			return this.propertyId;
		}
	}


	/**
	 * Set the meta name for this property
	 * @param metaName
	 */
	public void setMetaName(String metaName) {

		this.metaName = metaName;
	}

	/**
	 * Get the link mapping
	 */
	public String getLinkMapping() {

		return linkMapping;
	}
	
	/**
	 * Set the link mapping for this property
	 * @param linkMapping
	 */
	public void setLinkMapping(String linkMapping) {

		this.linkMapping = linkMapping;
	}
	
	/**
	 * Returns the bare id, which may be null.
	 */
	public String toString () {

		return propertyId;
	}
}
