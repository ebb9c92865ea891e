/*
 * Implements the shadow bridge without a repository: every lookup and sync hands back one
 * DummyObjectShadow held by the bridge instance, while init, update, delete, tree building, bulk
 * sync and destroy do nothing. Only syncShadowForObject touches its argument, so objects synced
 * through it end up carrying that same shared shadow.
 */
package com.ralnoro.bi.dashboard.xmlbind;

/** A non-repository bridge. */
public class DummyShadowObjectBridgeImpl
implements ShadowObjectBridge
{
  /**
   * One instance can serve every object because the dummy shadow holds no per-object state.
   */
  private DummyObjectShadow dummyObjectShadow = new DummyObjectShadow();
  
  public DummyShadowObjectBridgeImpl()
  {
  }
  
  public void init( java.util.Properties props,
    String adminGroupName, String userGroupName )
  {
  }
  
  public ObjectShadow getObjectShadow( ShadowableObject sObj )
    throws ShadowObjectException
  {
    return dummyObjectShadow;
  }
  
  public ObjectShadow getObjectShadowByPath( String path )
    throws ShadowObjectException
  {
    return dummyObjectShadow;
  }
  
  public ObjectShadow syncShadowForObject( String parentPath,
    com.ralnoro.bi.dashboard.xmlbind.MutableShadowableObject sObj,
    LocalStore localStore,
    java.util.List owners
    )
    throws ShadowObjectException
  {
    // Sets the same key the dummy shadow reports, so the object and its shadow agree.
    sObj.setShadowKey("");
    sObj.setObjectShadow(dummyObjectShadow);
    return dummyObjectShadow;
  }
  
  public void updateObjectShadow( ShadowableObject sObj )
    throws ShadowObjectException
  {
  }
  
  public void deleteObjectShadow( ShadowableObject sObj)
    throws ShadowObjectException
  {
  }
  
  public void makeShadowTree( String treePath )
    throws ShadowObjectException
  {
  }
  
  public void syncObjectsToShadowRepository( java.util.List objs,
    String shadowParentPath, LocalStore localStore, java.util.List owners )
    throws ShadowObjectException
  {
  }

  public void destroy()
  {
  }
}
