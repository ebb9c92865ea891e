package com.ralnoro.bi.dashboard.xmlbind;

/**
 * Lets a bridge attach a shadow and key to an object during sync.
 */
public interface MutableShadowableObject
extends ShadowableObject
{
  /**
    Gives this object a metadata shadow .
    @param shadow  The shadow metadata object, or null if metadata
      isn't being used.

  */
  public void setObjectShadow( ObjectShadow shadow );
  
  /**
    Sets the shadow key (metadata object id).
  */
  public void setShadowKey( String key );
}
