package com.ralnoro.bi.dashboard.xmlbind;

import java.util.List;

/**
 * Persists dashboard objects by path, outside the shadow repository.
 */
public interface LocalStore
{
  /**
    Fetches an object with the passed path.
    @param path  The path to the object.
    @return The java object.
  */
  Object getObjectByPath( String path )
    throws LocalStoreException;

  /**
   * With includeDeactivated true, entries marked by deactivateFile can also be returned.
   */
  Object getObjectByPath( String path, boolean includeDeactivated )
    throws LocalStoreException;
  
  /**
    Creates an object path from an object name.
    @param name  The object name within the store.
    @return The full path.
  */
  String makeObjectPathFromDefaults( String name )
    throws LocalStoreException;
  
  /**
    Fetches all the paths supported by this store.
    @return The paths.
  */
  List getObjectPaths()
    throws LocalStoreException;
  
  /**
    Saves this object.
    @param shadObj  The shadowable object.
    @param filePath  The path to save the object at.
  */
  void saveObject( ShadowableObject shadObj, String filePath )
    throws LocalStoreException;
  
  /**
    Deletes this object.
    @param shadObj  The shadowable object.
  */
  void deleteObject( ShadowableObject shadObj )
    throws LocalStoreException;
  
  List getObjects();
  
  void deactivateFile(String uri);
}
