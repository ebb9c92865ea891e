/*
 * Holds an upper and a lower bound code as strings, both null until assigned; each has a
 * one-argument method that stores it and a no-argument one that returns it.
 */
package com.ralnoro.bi.dashboard.range;

public class BoundsLock
{
  private String upperBoundCode  = null;
  private String lowerBoundCode    = null;

  public void setUpperBoundCode(String upperBoundCode)
  {
    this.upperBoundCode = upperBoundCode;
  }

  public String getUpperBoundCode()
  {
    return upperBoundCode;
  }

  public void getLowerBoundCode(String lowerBoundCode)
  {
    this.lowerBoundCode = lowerBoundCode;
  }

  public String getLowerBoundCode()
  {
    return lowerBoundCode;
  }
}
