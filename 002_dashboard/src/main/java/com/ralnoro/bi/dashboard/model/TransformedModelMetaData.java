/*
 * Presents a parent model's metadata through an optional transformer. With no transformer, every
 * query goes to the parent unchanged. With a transformer, the property ids come from the
 * transformer, and each per-property query maps the new id back to its original id with
 * getOriginalPropertyForId before asking the parent. Only labels and types can be overridden by
 * the transformer directly. Equality and hashing depend only on the parent and transformer pair.
 */
package com.ralnoro.bi.dashboard.model;

import java.util.ArrayList;
import java.util.List;

public class TransformedModelMetaData extends ModelMetaData
{
   /**
    * The query methods use this without a null check, so it must be set before any of them is
    * called.
    */
   ModelMetaData parent = null;
   /**
    * When null, this instance passes every query straight through to parent.
    */
   ModelTransformer transformer = null;

   protected TransformedModelMetaData(ModelTransformer transformer, ModelMetaData parent)
   {
      this.parent = parent;
      this.transformer = transformer;
   }

   @Override
   public List<String> getPropertyIds()
   {
      if (transformer == null)
         return parent.getPropertyIds();

      return transformer.getNewPropertyIds();
   }

   @Override
   public List<String> getMappedPropertyIds()
   {
      if (transformer == null)
         return parent.getMappedPropertyIds();

      // A new id is kept only when it traces back to an original id that the parent lists as
      // mapped. For example, if new id X maps to original A and the parent's mapped ids are [A],
      // then X is kept, while a new id whose original is null is dropped.
      List<String> mappedPropertyIds = new ArrayList<String>();
      List<String> originalMappedPropertyIds = parent.getMappedPropertyIds();
      List<String> newPropertyIds = transformer.getNewPropertyIds();

      // Null new ids give an empty list, not null.
      if (newPropertyIds != null)
      {
         for (String newPropId : newPropertyIds)
         {
            String origPropId = transformer.getOriginalPropertyForId(newPropId);
            if (origPropId != null && originalMappedPropertyIds.contains(origPropId))
            {
               mappedPropertyIds.add(newPropId);
            }
         }
      }

      return mappedPropertyIds;
   }

   @Override
   public String getPropertyMetaName(String id)
   {
      if (transformer == null)
      {
         return parent.getPropertyMetaName(id);
      }
      // A transformer label wins; otherwise the parent's meta name for the original id is used.
      String label = transformer.getLabelForId(id);
      if (label != null)
         return label;

      return parent.getPropertyMetaName(transformer.getOriginalPropertyForId(id));
   }

   @Override
   public String getPropertyMetaNameForNameField(String id)
   {
      if (transformer == null)
         return parent.getPropertyMetaNameForNameField(id);

      // The name field has no transformer override, so the parent always answers, under the
      // original id.
      return parent.getPropertyMetaNameForNameField(transformer.getOriginalPropertyForId(id));
   }

   @Override
   public String getPropertyMetaNameForLabelField(String id)
   {
      if (transformer == null)
         return parent.getPropertyMetaNameForLabelField(id);

      return parent.getPropertyMetaNameForLabelField(transformer.getOriginalPropertyForId(id));
   }

   @Override
   public String getPropertyType(String id)
   {
      if (transformer == null)
         return parent.getPropertyType(id);

      // A type the transformer assigns, such as for a derived property, takes precedence over the
      // parent's type.
      String transformedType = transformer.getPropertyTypeForId(id);

      if (transformedType != null)
         return transformedType;

      return parent.getPropertyType(transformer.getOriginalPropertyForId(id));
   }

   @Override
   public String getPropertyFormat(String id)
   {
      if (transformer == null)
         return parent.getPropertyFormat(id);

      return parent.getPropertyFormat(transformer.getOriginalPropertyForId(id));
   }
   
   @Override
   public boolean equals(final Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      final TransformedModelMetaData other = (TransformedModelMetaData) obj;
      // Compares the fields so that two null parents count as equal.
      if (parent == null)
      {
         if (other.parent != null)
            return false;
      }
      else if (other.parent == null || !parent.equals(other.parent))
         return false;
      if (transformer == null)
      {
         if (other.transformer != null)
            return false;
      }
      else if (other.transformer == null || !transformer.equals(other.transformer))
         return false;
      return true;
   }

   @Override
   public int hashCode()
   {
      // Uses the same two fields as equals, so equal instances give equal hashes.
      int result = 1;
      result = 31 * result + (parent == null ? 0 : parent.hashCode());
      result = 31 * result + (transformer == null ? 0 : transformer.hashCode());
      return result;
   }
   
}
