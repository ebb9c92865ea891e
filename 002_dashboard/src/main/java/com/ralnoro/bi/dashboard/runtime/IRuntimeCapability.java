package com.ralnoro.bi.dashboard.runtime;

/**
 * A named permission describing whether a given action is allowed for a container or object type.
 */
public interface IRuntimeCapability
{
  public String getId();

  public String getName();
  
  public String getDescription();
  
  /**
   * Returns the container or object type affected by this capability.
   */
  public String getType();
  
  public boolean getAllowed();
  
  public void setId(String id);

  public void setName(String name);
  
  public void setDescription(String description);
  
  public void setType(String type);
  
  public void setAllowed(boolean value);
}
