package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.persistence.MutableShadowableObject;
import com.ralnoro.bi.dashboard.persistence.ObjectShadow;

/**
 * 
 * Base class for dashboard framework objects which are persisted and have
 * a corresponding shadow.  This extension of PersistedDashboardFrameworkEntity
 * adds stuff that is required for anything that has a permission shadow 
 * associated with it.
 *
 */
public abstract class PersistedShadowedDashboardFrameworkEntity extends PersistedDashboardFrameworkEntity 
                                                                implements MutableShadowableObject {
  private static final long serialVersionUID = 1L;
  /**
   * The key for the shadow
   */
  private String shadowKey;
  /**
   * The ObjectShadow held by this object.
   */
  private ObjectShadow objectShadow;
  /**
   * The version.
   */
  private String version = null;

  /**
   * Specifies the version of this object.
   * 
   * @param version the version.
   */
  public void setVersion(String version) {
    this.version = version;
  }
  /**
   * Gets the version of this object as a string.
   * 
   * @return the version
   */
  public String getVersion() {
    return version;
  }

  /**
   * Specify the shadow key.
   * 
   * @param shadowKey
   */
  public void setShadowKey(String shadowKey) {
    this.shadowKey = shadowKey;
  }
  /**
   * Sets the object shadow without updating the shadow key.
   * @param objectShadow the object shadow
   */
  public void setObjectShadow(ObjectShadow objectShadow) {
    // Only the shadow reference changes here; shadowKey keeps its old value, so the two can
    // disagree until setShadowKey is called.
    this.objectShadow = objectShadow;
  }
  /**
   * Get the shadow key.
   * @return the shadow key
   */
  public String getShadowKey() {
    return shadowKey;
  }
  /**
   * Get the object shadow.
   * @return the object shadow
   */
  public ObjectShadow getObjectShadow() {
    return this.objectShadow;
  }
  /**
   * Determines whether the specified context is authorized for read access to
   * this object.
   * @param ctx the request context
   * @return true if the requester has read permission to the object.  false
   *         otherwise.
   */
  public boolean isReadAuthorized(DashboardContext ctx) {
    // Access is denied whenever there is no context or no shadow; a shadow must be attached before
    // any permission check can succeed.
    return ctx == null || objectShadow == null ? false : objectShadow.isReadAuthorized(ctx);
  }
  /**
   * Determines whether the specified context is authorized for write access to
   * this object.
   * @param ctx the request context
   * @return true if the requester has write permission to the object.  false
   *         otherwise.
   */
  public boolean isWriteAuthorized(DashboardContext ctx) {
    // Same rule as read access: a missing context or shadow yields false, never an exception.
    return ctx == null || objectShadow == null ? false : objectShadow.isWriteAuthorized(ctx);
  }
  /**
   * Determines whether the specified context is authorized for create access to
   * this object.
   * @param ctx the request context
   * @return true if the requester has create permission to the object.  false
   *         otherwise.
   */
  public boolean isCreateAuthorized(DashboardContext ctx) {
    // Create access also defaults to denied without both a context and a shadow.
    return ctx == null || objectShadow == null ? false : objectShadow.isCreateAuthorized(ctx);
  }
  
  /**
   * Determines whether the specified context is authorized for delete access to
   * this object.
   * @param ctx the request context
   * @return true if the requester has delete permission to the object.  false
   *         otherwise.
   */
  public boolean isDeleteAuthorized(DashboardContext ctx) {
    // Delete access follows the same deny-by-default rule for a null context or shadow.
    return ctx == null || objectShadow == null ? false : objectShadow.isDeleteAuthorized(ctx);
  }
}
