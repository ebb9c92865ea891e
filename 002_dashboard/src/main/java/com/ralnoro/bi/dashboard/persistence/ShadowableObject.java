package com.ralnoro.bi.dashboard.persistence;

/**
 * Interface for an object with which is backed by data.
 * For deleted objects it is often the case that not all of the
 * data is present. Particularly, in ether cases, when a completely new object
 * takes its place using the same path (aka "overwriting"), we want to protect the
 * still active runtime object, both from a data access and data integrity
 * point of view. Additionally, it can be easier to upload a thin, representational
 * object with all the necessary properties for determining authorization.
 * @see ObjectShadow 
 */
public interface ShadowableObject {
	/**
	 * The key for fetching necessary how-to-find-where-the-data-is-meta-data
	 * @return the shadow key
	 */
	public String getShadowKey();
	
	/**
	 * Get the object shadow connected to this object
	 * @return the object shadow
	 */
	public ObjectShadow getObjectShadow();
}
