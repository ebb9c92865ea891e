package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.persistence.OptimisticLockable;
import com.ralnoro.bi.dashboard.persistence.TimeStampable;
import org.apache.commons.lang.SerializationUtils;

/**
 * 
 * Base class for dashboard framework objects which include timestamp, 
 * location, and optimistic locking properties.  This extension to
 * DashboardFrameworkEntity adds stuff that is required for anything that is
 * persisted in a datastore.
 *
 */
public abstract class PersistedDashboardFrameworkEntity extends DashboardFrameworkEntity 
                                                        implements TimeStampable, OptimisticLockable {
  private static final long serialVersionUID = 1L;
  /**
   * Location of persisted object.
   */
  private ObjectLocation location = new ObjectLocation(); 
  /**
   * Timestamp for this object.
   */
  private long timestamp;
  /**
   * Optimistic lock.
   */
  private String lock;

  /**
   * Specify the object location
   * 
   * @param loc the location
   */
  public void setLocation(ObjectLocation loc) {
    this.location = loc;
  }
  /**
   * Get the object location
   * @return the object location
   */
  public ObjectLocation getLocation() {
    return location;
  }
  /**
   * Set the timestamp
   * @param timestamp the timestamp
   */
  @Override
  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }
  /**
   * Get the timestamp
   * @return the timestamp
   */
  @Override
  public long getTimestamp() {
    return timestamp;
  }
  /**
   * Clones this object.  Implemented using Java serialization against the
   * entire class hierarchy of this object
   * 
   * @return the cloned object
   * @throws CloneNotSupportedException
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // The copy is a deep one made by serialization, so every field in the hierarchy must be
    // serializable; the shared location is not aliased between original and clone.
    return (PersistedDashboardFrameworkEntity)SerializationUtils.clone(this);
  }
  
  //----------------------------------
  // Convenience methods for Location
  //----------------------------------
  public void setLocationKey(String key) {
    // The location may have been cleared by setLocationNull, so a fresh one is created before the
    // key is stored.
    if (location == null) {
      location = new ObjectLocation();
    }
    location.setKey(key);
  }
  public String getLocationKey() {
    // A cleared location reads as a null key rather than throwing.
    return (location == null) ? null : location.getKey();
  }
  public void setLocationPath(String path) {
    if (location == null) {
      location = new ObjectLocation();
    }
    location.setPath(path);
  }
  public String getLocationPath() {
    return (location == null) ? null : location.getPath();
  }
  public void setLocationCustom(String custom) {
    if (location == null) {
      location = new ObjectLocation();
    }
    location.setCustom(custom);
  }
  public String getLocationCustom() {
    return (location == null) ? null : location.getCustom();
  }
  public void setLocationNull() {
    // This leaves location null; the convenience setters recreate it on demand and the getters
    // return null meanwhile.
    setLocation(null);
  }
  public boolean isLocationNull() {
    // True both when no location object exists and when the location itself reports it holds
    // nothing.
    return location == null || location.isNull();
  }
  public void setLock(String lock) {
    this.lock = lock;
  }
  public String getLock() {
    return lock;
  }

}
