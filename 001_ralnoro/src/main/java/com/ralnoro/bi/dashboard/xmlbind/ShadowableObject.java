package com.ralnoro.bi.dashboard.xmlbind;

/**
 * Provide a common interface for an object to be shadowed
 */
public interface ShadowableObject {

	/**
	 * Returns the shadow key, used to access the object's metadata shadow
	 * @return String shadow key
	 */
	String getShadowKey();
	
	/**
	 * Returns the name.
	 * The display name of the object
 	 * @return String name
	 */
	String getName();
	
	/**
	 * Returns the ID of the object. For automatically generated shadows,
	 * the ID will be used as the metadata object file name.
	 * @return ID for this object
	 */
	String getId();
	
    /**
     * Returns the description.
     * @return String description
     */
    String getDescription();

    /**
     * Location of the object in its local store. The bridge passes this back to
     * LocalStore.saveObject when it rebinds an object to an existing shadow.
     */
    String getPath();
    
    /**
     * Returns the shadow object for this shadowable object
     * @return ObjectShadow object
     */
    ObjectShadow getObjectShadow();
}
