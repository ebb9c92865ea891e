package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.xmlbind.LocalStore;
import com.ralnoro.bi.dashboard.xmlbind.ObjectShadow;
import com.ralnoro.bi.dashboard.xmlbind.ShadowObjectBridge;
import com.ralnoro.bi.dashboard.xmlbind.ShadowObjectException;
import com.ralnoro.bi.dashboard.xmlbind.ShadowableObject;
import com.ralnoro.bi.dashboard.xmlbind.ShadowedObjectStore;
import com.ralnoro.bi.dashboard.xmlbind.ShadowedObjectStoreImpl;

import java.util.List;
import java.util.Locale;

/**
 * Common helper methods for all dashboard framework manager objects.
 * Provides access to:
 * <ul>
 * <li>access to shadowed object store.</li>
 * <li>access to shadow tree management.</li>
 * <li>name duplication checking.</li>
 * </ul>
 *
 */
public class AbstractDashboardFrameworkManager
{

  protected String shadowPathSeperator = "/";
  

  /**
   * This calls ensureShadowTree first so the tree exists. When caching on start, a second call
   * then reports true, which requests a reset of the shadows.
   */
  protected ShadowedObjectStore makeShadowedObjectStore(
    ShadowObjectBridge bridge, 
    LocalStore localStore, 
    String shadowParentPath,
    String adminGroupName,
    String userGroupName,
    boolean cacheOnStart)
    throws ShadowObjectException
  {
    // This call creates the tree if it is missing, so the later check below always finds it.
    ensureShadowTree(bridge, shadowParentPath, adminGroupName,
        userGroupName);

    boolean resetShadows = false;
    if (cacheOnStart)
    {
    // check shadow tree now
     resetShadows = ensureShadowTree(bridge, shadowParentPath,
      adminGroupName, userGroupName);
    }

    return new
      ShadowedObjectStoreImpl(bridge, 
          localStore, 
          shadowParentPath,
          adminGroupName,
          resetShadows); 
  }

  protected boolean ensureShadowTree(
    ShadowObjectBridge bridge, 
    String treePath, 
    String adminGroupName,
    String userGroupName)
    throws ShadowObjectException
  {
    ObjectShadow treeShadow = bridge.getObjectShadowByPath(treePath);
    
    if( treeShadow == null )
    {
      // first call to ensure creates the shadow tree.
      bridge.makeShadowTree(treePath);
      // Returns false when the tree was just created and true when it already existed.
      return false; 
    } 
    else
      return true;
  }
  
  protected void checkForDuplicateName(
    List objects,
    DashboardFrameworkEntity entity, 
    Locale locale)
    throws DuplicateNameException
  {
    for (int i = 0; i < objects.size(); i++)
    {
      ShadowableObject o = (ShadowableObject) objects.get(i);

      // ignore any objects that have the same id
      // as the instance to check since the name
      // could have changed

      if ( o == null || entity == null || entity.getId() == null || o.getId() == null
          || o.getName() == null || o.getId().equals(entity.getId()))
        continue;


      // The comparison ignores case and uses the locale-specific name, but the message reports the
      // default-locale name.
      if (o.getName().equalsIgnoreCase(entity.getName(locale)))
      	throw new DuplicateNameException("Duplicate name found: "
      		+ entity.getName());       
    }
  }

}
