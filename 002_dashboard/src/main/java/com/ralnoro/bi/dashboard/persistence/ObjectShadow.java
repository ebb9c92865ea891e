package com.ralnoro.bi.dashboard.persistence;

import com.ralnoro.bi.dashboard.context.DashboardContext;

/**
 * Object for shadowing persistant data away from the runtime object.
 * If the object is being being deleted, especially if its being replaced,
 * we want all of the associated metadata to remain accessible for the 
 * duration of the runtime object life-cycle.
 * 
 * @see ObjectShadowImpl
 */
public interface ObjectShadow {
	// used by server-side framework
	String getShadowKey();
	// server and client-side
	boolean isReadAuthorized(DashboardContext ctx);
	/**
	 * Each check asks the backing metadata for a right; it may answer from a cache held in the
	 * context.
	 */
	boolean isWriteAuthorized(DashboardContext ctx);
	boolean isDeleteAuthorized(DashboardContext ctx);
	boolean isCreateAuthorized(DashboardContext ctx);
}
