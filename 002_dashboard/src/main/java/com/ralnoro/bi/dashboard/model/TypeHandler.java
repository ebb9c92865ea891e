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
 * @see TypeManager
 */
public interface TypeHandler
{
   /**
    * Resolves the UntypedValue instance into a TypedValue instance. The
    * DataPoint instance that the UntypedValue instance is associated with is
    * provided to establish context in case the DataPoint instance has other
    * values it may want to use to resolve the UntypedValue value into a
    * TypedValue value.
    *
    * @param untypedval
    *           An UntypedValue instance to return as a TypedValue instance.
    * @param dp
    *           A DataPoint instance that the UntypedValue is associated with.
    * @return A TypedValue instance that was resolved by this method if it is
    *         supported.
    * @throws TypeNotSupportedException
    *            if this value type or TypeHandler implementation can not
    *            resolve the UntypedValue instance to a TypedValue instance.
    */
   TypedValue resolveDataValueType(UntypedValue untypedval, DataPoint dp) 
      throws TypeNotSupportedException;
}
