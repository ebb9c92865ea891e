package com.ralnoro.bi.dashboard.model;

/**
 * Data value whose type is not yet resolved; only a type reference string is kept.
 */
public interface UntypedValue extends DataValue
{
   /**
    * Returns the string representing the type for the untyped value from the
    * data source provider such as the numeric index for the SAS types.
    *
    * @return The type reference string.
    */
   String getTypeReference();

   /**
    * Sets the string used to identify the type reference to be used when
    * trying to interpret what type should be used for the underlying value
    * object.
    *
    * @param type The type reference string value.
    */
   void setTypeReference(String type);
}
