/*
 * Holds an id, name, description and two untyped lists, codes and bounds locks, for one bundle
 * type; setters keep the passed list references as they are, so later changes the caller makes to
 * those lists are seen here.
 */
package com.ralnoro.bi.dashboard.range;

import java.util.ArrayList;

public class ClassBundleType
{
  String id = null;
  String name = null;
  String description = null;
  /**
   * Raw lists with no element type, so readers must cast each element they take out.
   */
  ArrayList codes = null;
  ArrayList boundsLocks = null;

  public void setTypeId(String id)
  {
    this.id = id;
  }

  public String getTypeId()
  {
    return id;
  }

  public void setTypeName(String name)
  {
    this.name = name;
  }

  public String getTypeName()
  {
    return name;
  }

  public void setCodes(ArrayList codes)
  {
    this.codes = codes;
  }

  public ArrayList getCodes()
  {
    return codes;
  }

  public void setBoundsLocks(ArrayList boundsLocks)
  {
    this.boundsLocks = boundsLocks;
  }

  public ArrayList getBoundsLocks()
  {
    return boundsLocks;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

}
