/*
 * Pairs a key string with a ref string; both stay null until their setters run.
 */
package com.ralnoro.bi.dashboard.range;

public class ClassBundleRef
{
  String key;
  String ref;
  public void setKey(String key)
  {
   this.key= key;
  }
  public String getKey()
  {
    return key;
  }
  public void setRef(String ref)
  {
    this.ref = ref;
  }
  public String getRef()
  {
    return ref;
  }
}
