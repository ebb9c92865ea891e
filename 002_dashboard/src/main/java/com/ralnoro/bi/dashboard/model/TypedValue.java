package com.ralnoro.bi.dashboard.model;

/**
 * TypedValue is an interface that provides value objects with extra information
 * that allows for better management of the values for these objects in the
 * Dashboard S-P-V model.
 */
public interface TypedValue extends DataValue
{
   /**
    * Compares the TypedValue value to the specified object.  This may not
    * be implemented by the DashboardSeries implementations.  A
    * CompareNotPossibleException exception will be thrown if it can't
    * be implemented.
    * @param obj the specified object 
    * @return the comparison number. This number is the value returned by
    * compareTo method of Comparable java interface implemented by a TypedValue.
    * @throws CompareNotPossibleException An exception thrown when TypedValue
    * are compared but could not be.
    */
   public int compareTo(Object obj) throws CompareNotPossibleException;
}
