package com.ralnoro.bi.dashboard.xmlbind;

/**
 * Supports optimistic locking: a caller keeps the lock token read with an object and hands it back
 * on update.
 */
public interface OptimisticLockable
{
  public void setLock( String l );

  public String getLock();

  public String getId();
}
