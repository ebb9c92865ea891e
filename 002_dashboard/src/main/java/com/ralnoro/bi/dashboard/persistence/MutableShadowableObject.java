package com.ralnoro.bi.dashboard.persistence;

/**
 * Shadowable object whose key and shadow can be set after it is built.
 */
public interface MutableShadowableObject extends ShadowableObject {

	/**
	 * Set the value of the shadow key, not the object.
	 * @param key
	 */
	public void setShadowKey(String key);
	/**
	 * Attaches a shadow for permission checks that stays usable even if the backing data is
	 * replaced.
	 */
	public void setObjectShadow(ObjectShadow shadow);
	
	public String getVersion();
}
