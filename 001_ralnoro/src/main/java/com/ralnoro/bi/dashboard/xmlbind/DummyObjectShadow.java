/*
 * Supplies an object shadow whose answers are fixed: every authorization check passes, the shadow
 * is never stale, it has no metadata, and refresh does nothing.
 */
package com.ralnoro.bi.dashboard.xmlbind;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.services.information.metadata.MetadataInterface;

class DummyObjectShadow
implements ObjectShadow
{
  public String getShadowKey()
  {
    return "";
  }

  public String getParentPath(String rootFolderName)
  {
    return "";
  }

  public boolean isReadAuthorized(DashboardContext ctx)
  {
    return true;
  }

  public boolean isWriteAuthorized(DashboardContext ctx)
  {
    return true;
  }

  public boolean isDeleteAuthorized(DashboardContext ctx)
  {
    return true;
  }

  public boolean isCreateAuthorized(DashboardContext ctx)
  {
    return true;
  }

  public boolean isStale()
  {
    return false;
  }

  public String getName()
  {
    return "Dummy Object Shadow";
  }

  public String getDescription()
  {
    return "Dummy Object Shadow";
  }

  public MetadataInterface getMetadata()
  {
    // Callers get null here, as the ObjectShadow contract allows when there is no underlying
    // metadata object.
    return null;
  }

  public void refresh()
  {
  }
}
