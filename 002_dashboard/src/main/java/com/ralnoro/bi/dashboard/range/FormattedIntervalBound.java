/*
 * Wraps one numeric interval bound with an optional preformatted label and a scaled position; the
 * label getter returns the stored text when set, else formats the number.
 */
package com.ralnoro.bi.dashboard.range;

import java.text.NumberFormat;

public class FormattedIntervalBound
{
  private String formattedBound = null;
  private Double boundValue = null;
  /**
   * Scaled position starts at 0 until set.
   */
  private double scaledPos = 0;

  public FormattedIntervalBound(Double value)
  {
    this.boundValue = value;
  }

  public String getFormattedIntervalBound()
  {
    // Falls back to the default-locale number format, so 1234.5 shows as "1,234.5" in a US locale;
    // with neither text nor value set, formatting null throws IllegalArgumentException.
    return (formattedBound != null)?formattedBound:NumberFormat.getNumberInstance().format(boundValue);
  }

  public void setFormattedIntervalBound(String bound)
  {
    this.formattedBound = bound;
  }

  public Double getBoundValue()
  {
    return boundValue;
  }

  public void setBoundValue(Double boundValue)
  {
    this.boundValue = boundValue;
  }

  public double getScaledPosition()
  {
    return scaledPos;
  }

  public void setScaledPosition(double pos)
  {
    scaledPos = pos;
  }

}
