package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.indicator.ClassifiedDataPoint;
import com.ralnoro.bi.dashboard.model.TypedValue;

import java.util.Comparator;

/**
 * Compares two classified data points.  
 */
public class ClassifiedDataPointComparator implements Comparator
{
  private String propertyToCompare;
  
  public ClassifiedDataPointComparator( String propertyToCompare ) 
  {
    this.propertyToCompare = propertyToCompare;
  }
  
  /* (non-Javadoc)
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  public int compare(Object o1, Object o2)
  {
    try
    {
      if( o1 == null )
      {
        // -2 is only a "less than" result. A null point or missing property sorts first; a
        // property that is not comparable still ends in -2 through the catch below.
        return (o2 == null) ? 0 : -2;
      }
      if( o2 == null )
      {
        return 2;
      }

      // get the properties and call compare 
      TypedValue v1 = 
        ((ClassifiedDataPoint)o1).getProperty(this.propertyToCompare);
      TypedValue v2 = 
        ((ClassifiedDataPoint)o2).getProperty(this.propertyToCompare);
      if( v1 == null )
      {
        return (v2 == null) ? 0 : -2;
      }
      if( v2 == null )
      {
        return 2;
      }
      return v1.compareTo(v2);
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
    return -2;
  }

}
