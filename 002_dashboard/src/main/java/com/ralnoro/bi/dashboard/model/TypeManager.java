package com.ralnoro.bi.dashboard.model;

/**
 * This interface provides a way for an application or utility developer to
 * provide a hook in the DataModelManager and DataPoint and ModelSeries
 * implementations to resolve the Java values into typed values (TypedValue).
 * This might be needed for data sets that either provide datetime strings using
 * proprietary or custom formats or require special kinds of classes be used for
 * special types not noted above. Any classes or implementations of this
 * interface have to be installed and used by the model manager to be effective.
 * <p>
 * Developers must implement this interface and any corresponding classes
 * required to support their implementation.
 *
 * @see TypeHandler
 */
public interface TypeManager
{

   /**
    * Resolves the UntypeValue instance into a TypedValue instance.
    *
    * @param valType
    *           The type of value as indicated in the DashboardConstants.
    *
    * @param value
    *           The value object to resolve.
    * @param name
    *           The name label for the UntypedValue instance.
    * @param dp
    *           The DataPoint instance that the UntypedValue instance is to be
    *           assigned to.
    * @return Return a TypedValue instance or an TypeNotSupportedException
    *         exception.
    * @throws TypeNotSupportedException
    *            Throws an exception if this value type or TypeManager
    *            implementation can not resolve the UntypedValue instance
    *            parameters to a TypedValue instance.
    */
   TypedValue resolveDataValueType(String valType, Object value, String name, DataPoint dp)
         throws TypeNotSupportedException;
}
