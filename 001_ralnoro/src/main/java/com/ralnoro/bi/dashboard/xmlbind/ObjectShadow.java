package com.ralnoro.bi.dashboard.xmlbind;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.services.information.metadata.MetadataInterface;

/**
  Represents a shadow for a dashboard object (portlet, page, ...),
  which may have a metadata shadow, like a folder tree.  This allows
  a binding to map to a metadata replacement implementation.
*/
public interface ObjectShadow
{
  /**
    Returns the underlying metadata object, or null if there is no
    underlying metadata object.
  */
  public MetadataInterface getMetadata();
  
  /**
   * Repository id of the shadow; implementations may return null or an empty string.
   */
  public String getShadowKey();
  
  /**
   * Path of the parent relative to the named root folder.
   */
  public String getParentPath( String rootFolderName );
  
  /**
   * Each isXAuthorized check gives the permission for the user in the context; callers should
   * treat false as denied.
   */
  public boolean isReadAuthorized( DashboardContext ctx );
  
  public boolean isWriteAuthorized( DashboardContext ctx );
  
  public boolean isDeleteAuthorized( DashboardContext ctx );
  
  public boolean isCreateAuthorized( DashboardContext ctx );
  
  /**
   * True once cached state is older than its time to live; refresh resets it.
   */
  public boolean isStale();
  
  public void refresh();
  
  public String getName();
  
  public String getDescription();
}
