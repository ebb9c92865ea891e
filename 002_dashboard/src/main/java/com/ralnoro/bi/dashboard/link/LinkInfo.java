package com.ralnoro.bi.dashboard.link;

import com.ralnoro.services.information.metadata.MetadataInterface;

/**
 * Describes an object a hyperlink can lead to (a report, a portal page, a dashboard), as offered
 * by the link handlers for choosing a link target.
 */
public class LinkInfo {

	/**
	 * Every field starts null, and every setter takes any value, null included. No field is
	 * derived from another, so each one the link handler needs must be set on its own.
	 */
	private String name = null;
	private String description = null;
	private String type = null;
	private String key = null;
	private String path = null;
	private String urlTemplate = null;
	private String SBIPPath = null;
	/**
	 * Set next to the plain fields. Nothing here keeps it consistent with the key, path or type.
	 */
	private MetadataInterface metadataObject = null;

	public LinkInfo() {
	}

	/**
	 * @return the display name
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the metadata type, for example PSPortalPage
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the entity key of the target
	 */
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the folder path of the target
	 */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * @return the template the link URL is made from
	 */
	public String getUrlTemplate() {
		return urlTemplate;
	}

	public void setUrlTemplate(String urlTemplate) {
		this.urlTemplate = urlTemplate;
	}

	/**
	 * @return the full path URL of the target
	 */
	public String getSBIPPath() {
		return SBIPPath;
	}

	public void setSBIPPath(String SBIPPath) {
		this.SBIPPath = SBIPPath;
	}

	/**
	 * @return the metadata object of the target
	 */
	public MetadataInterface getMetadataObject() {
		return metadataObject;
	}

	public void setMetadataObject(MetadataInterface metadataObject) {
		this.metadataObject = metadataObject;
	}
}
