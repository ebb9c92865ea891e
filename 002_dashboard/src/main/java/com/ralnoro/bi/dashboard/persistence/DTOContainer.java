package com.ralnoro.bi.dashboard.persistence;

/**
 * Interface for providing a DTOObjectInstance.
 * 
 * Use where communication with JSP is required.
 *
 */
public interface DTOContainer { 

	/**
	 * Get the DTOObject (POJO).
	 * @return the DTOObject
	 */
	public DTOObject getDTO();
}
