package com.ralnoro.bi.dashboard.xmlbind;

import java.util.List;
import java.util.Properties;

/**
  The bridge between the repository service layer and the Dashboards
  object model.
*/
public interface ShadowObjectBridge
{
  /**
    Initializes this instance.
    @param props  The config properties bag.
    @param adminGroupName  The name of the admin group.
    @param userGroupName  The name of the user group.
  */
  public void init( Properties props, String adminGroupName, 
    String userGroupName )
    throws ShadowObjectException;
  
  /**
    Fetches the metadata shadow for this java object.
    @param sObj  The actual dashboard object.
    @return  The metadata object or null if no such metadata tracks
      this dashboard object.
  */
  public ObjectShadow getObjectShadow( ShadowableObject sObj )
    throws ShadowObjectException;
  
  /**
    Fetches the metadata shadow for this java object.
    @param path  The metadata path of the java object.
    @return  The metadata object or null if no such metadata tracks
      this dashboard object.
  */
  public ObjectShadow getObjectShadowByPath( String path )
    throws ShadowObjectException;
  
  /**
    Fetches a valid shadow for the object.  If no shadow exists
    for the object, then one is created.  The object should know
    about the shadow when the method returns.  For example, the
    shadable object must contain the shadow for future persisting.
    @param parentPath  The metadata path of parent.
    @param sObj  The object to validate.
    @param localStore  The store of objects.
    @param owners  The owners of this object.
    @return  The shadow object.
  */
  public ObjectShadow syncShadowForObject( String parentPath,
    MutableShadowableObject sObj, LocalStore localStore, List owners )
    throws ShadowObjectException;
    
  /**
   * Removes the shadow that tracks this object; the object itself stays in the local store.
   */
  public void deleteObjectShadow( ShadowableObject doomedObj )
    throws ShadowObjectException;
  
  /**
   * Creates the folder path given, so that shadows can be placed beneath it.
   */
  public void makeShadowTree( String treePath )
    throws ShadowObjectException;
  
  /**
   * Brings the shadows of many objects in line with the local store under one parent path; the
   * owners are applied to each one.
   */
  public void syncObjectsToShadowRepository( List objs,
    String shadowParentPath, LocalStore localStore, List owners )
    throws ShadowObjectException;
  
  /**
   * Releases anything the bridge holds; it should not be used after this call.
   */
  void destroy();
}
