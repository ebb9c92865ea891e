/*
 * Extends the dashboard framework entity with the names of the data-source fields that hold a
 * lower and an upper bound, a data-source scope string, and one inclusivity flag per bound. All
 * values are plain stored properties; nothing here derives anything from them.
 */
package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;

public class ClassificationCode extends DashboardFrameworkEntity
{
  private String dataSourceLowerBoundField = null;
  private String dataSourceUpperBoundField = null;
  private String dataSourceScope = null;
  /**
   * Boxed flags default to false for the lower bound and true for the upper; as Boolean objects
   * they can be set to null, and unboxing a null would throw NullPointerException.
   */
  private Boolean lowerBoundInclusive = false;
  private Boolean upperBoundInclusive = true;

  public void setLowerBoundInclusive(Boolean lowerBoundInclusive)
  {
    this.lowerBoundInclusive = lowerBoundInclusive;
  }

  public Boolean isLowerBoundInclusive()
  {
    return lowerBoundInclusive;
  }

  public void setUpperBoundInclusive(Boolean upperBoundInclusive)
  {
    this.upperBoundInclusive = upperBoundInclusive;
  }

  public Boolean getUpperBoundInclusive()
  {
    return upperBoundInclusive;
  }


  public void setDataSourceLowerBoundField(String lowerBound)
  {
    dataSourceLowerBoundField = lowerBound;
  }

  public String getDataSourceLowerBoundField()
  {
    return dataSourceLowerBoundField;
  }

  public void setDataSourceUpperBoundField(String upperBound)
  {
    dataSourceUpperBoundField = upperBound;
  }

  public String getDataSourceUpperBoundField()
  {
    return dataSourceUpperBoundField;
  }

  public String getDataSourceScope()
  {
    return dataSourceScope;
  }

  public void setDataSourceScope(String dataSourceScope)
  {
    this.dataSourceScope = dataSourceScope;
  }

  /**
   * Returns the superclass name unchanged.
   */
  @Override
  public String getName()
  {
    return super.getName();
  }




}
