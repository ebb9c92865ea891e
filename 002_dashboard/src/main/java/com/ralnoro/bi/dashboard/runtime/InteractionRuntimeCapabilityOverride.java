/*
 * Adds two boolean flags, both false by default, to the inherited capability override, read and
 * written through plain bean accessors.
 */
package com.ralnoro.bi.dashboard.runtime;

public class InteractionRuntimeCapabilityOverride extends RuntimeCapabilityOverride
{
  private boolean supportsSend = false;
  private boolean supportsReceive = false;
  
  public boolean isSupportsSend()
  {
    return supportsSend;
  }
  
  public void setSupportsSend(boolean supportsSend)
  {
    this.supportsSend = supportsSend;
  }
  
  public boolean isSupportsReceive()
  {
    return supportsReceive;
  }
  
  public void setSupportsReceive(boolean supportsReceive)
  {
    this.supportsReceive = supportsReceive;
  }
  
  /**
   * A fixed value, so serialized instances keep matching this class.
   */
  private static final long serialVersionUID = 7976627428217336666L;
}
