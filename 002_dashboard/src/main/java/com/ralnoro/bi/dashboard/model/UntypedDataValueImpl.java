/*
 * Holds a data value whose type is not yet resolved. getType always reports "UNTYPED", while a
 * source-specific type reference string is kept for a later resolver to read or change. The
 * constructor passes the other fields to AbstractDataValueImpl and then records the reference.
 */
package com.ralnoro.bi.dashboard.model;

public class UntypedDataValueImpl extends AbstractDataValueImpl implements UntypedValue
{

   /**
    * The type reference from the data source, not the type that getType reports.
    */
   private String type = null;

   public UntypedDataValueImpl(String id,           //Context ID for the data point
                            Object obj,             //Value object
                            String nameLabel,
                            String valueLabel,
                            String metaName,
                            String typeRef,         //Type reference string
                            String linkUrl) 
      throws TypeNotSupportedException  
   {
      super(id, obj, nameLabel, valueLabel, metaName, linkUrl);
      setTypeReference(typeRef);
   }

   @Override
   public String getType()
   {
      return "UNTYPED";
   }

   @Override
   public String getTypeReference()
   {
      return this.type;
   }

   @Override
   public void setTypeReference(String type)
   {
      this.type = type;
   }

   @Override
   public int compareTo(Object o) throws CompareNotPossibleException
   {
      // Always throws, with the value and the other object named in the message, since an
      // unresolved value has no ordering.
      throw new CompareNotPossibleException (
         "Comparing: "+this.getValueObject()+" to: "+o +"  "
            + "not possible because object is untyped");
   }
}
