/*
 * Merges property metadata from many data points into one view. Each call to unionPropertyIds
 * appends the ids it has not seen yet, in first-seen order, and records each new id's type, value
 * meta name, name-field name, label name and optional format. Mapped ids are merged separately, so
 * an id can become mapped through a later data point. The getters read these lists and maps, the
 * setters replace them, and the map getters return the stored maps themselves.
 */
package com.ralnoro.bi.dashboard.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnionModelMetaData extends ModelMetaData
{
   List<String> propIds = new ArrayList<String>();
   List<String> mappedPropIds = new ArrayList<String>();
   Map<String, String> propToTypeMap = new HashMap<String, String>();
   Map<String, String> propToNameMap = new HashMap<String, String>();
   Map<String, String> propToFieldNameForName = new HashMap<String, String>();
   Map<String, String> propToLabelMap = new HashMap<String, String>();
   Map<String, String> propToFormatMap = new HashMap<String, String>();

   /**
    * A null data point or a null property id list leaves everything unchanged. The format list is
    * read by position in this data point's property list.
    */
   protected void unionPropertyIds(DataPoint dp, List<String> formatList)
   {
      if (dp != null)
      {
         List<String> newPropIds = dp.getPropertyIds();
         List<String> newMappedPropIds = dp.getMappedPropertyIds();

         if (newPropIds == null)
            return;

         // i counts every position in this data point's list, including ids already known, so
         // formatList.get(i) lines up with the i-th property. For example, with ids [a, b],
         // formats ["F1", "F2"] and a already known, b gets "F2".
         int i = 0;
         for (String propId : newPropIds)
         {
            if (newMappedPropIds.contains(propId) &&
               !this.mappedPropIds.contains(propId))
               this.mappedPropIds.add(propId);

            // The first data point to supply an id fixes its metadata; later points do not
            // overwrite it.
            if (!this.propIds.contains(propId))
            {
               this.propIds.add(propId);
               TypedValue val = dp.getProperty(propId);

               // With a null value the id is still listed but gets no map entries, so its type,
               // name and format lookups return null.
               if (val != null)
               {
                  this.propToTypeMap.put(propId, val.getType());

                  String metaName = val.getMetaNameForValue();
                  String metaNameForName = val.getMetaNameForName();
                  String metaNameForLabel = val.getMetaNameForLabel();

                  // Add the attribute name to map to the data column
                  if (metaName != null)
                  {
                     this.propToNameMap.put(propId, metaName);
                  }
                  else
                  {
                     // Without a meta name, the property id itself stands as the column name.
                     this.propToNameMap.put(propId, propId);
                  }
                  // Add the attribute field name for name (label) if any
                  if (metaNameForName != null)
                  {
                     this.propToFieldNameForName.put(propId, metaNameForName);
                  }
                  else
                  {
                     // Falls back to the value meta name just stored, which may itself be the
                     // property id.
                     this.propToFieldNameForName.put(propId, this.propToNameMap.get(propId));
                  }
                  // Add the attribute name for label if any
                  if (metaNameForLabel != null)
                  {
                     this.propToLabelMap.put(propId, metaNameForLabel);
                  }
                  else
                  {
                     // An empty string rather than null, so a recorded property never yields null
                     // for its label field.
                     this.propToLabelMap.put(propId, "");
                  }
                  // A missing or too-short format list leaves no entry, and getPropertyFormat then
                  // decides.
                  if (formatList != null && i < formatList.size())
                  {
                     this.propToFormatMap.put(propId, formatList.get(i));
                  }
               }

            }
            i++;
         }
      }
   }

   @Override
   public List<String> getPropertyIds()
   {
      return propIds;
   }

   @Override
   public List<String> getMappedPropertyIds()
   {
      return mappedPropIds;
   }

   @Override
   public String getPropertyMetaName(String id)
   {
      return propToNameMap.get(id);
   }

   @Override
   public String getPropertyMetaNameForNameField(String id)
   {
      return propToFieldNameForName.get(id);
   }

   @Override
   public String getPropertyMetaNameForLabelField(String id)
   {
      return propToLabelMap.get(id);
   }

   @Override
   public String getPropertyType(String id)
   {
      return propToTypeMap.get(id);
   }

   @Override
   public String getPropertyFormat(String id)
   {
      String format = propToFormatMap.get(id);
      // Without a stored format, a property of type "DATE" gets "DATE" as its format; any other
      // type returns null.
      if (format == null)
      {
         String type = getPropertyType(id);
         if ("DATE".equals(type))
         {
            format = "DATE";
         }
      }
      return format;
   }

   /**
    * Stores the given list itself, and later unionPropertyIds calls add to it.
    */
   public void setPropertyIds(List<String> propertyIds)
   {
      this.propIds  = propertyIds;
   }

   public void setMappedPropertyIds(List<String> propertyIds)
   {
      this.mappedPropIds  = propertyIds;
   }

   public void setPropertyToTypeMap(Map<String, String> propToTypeMap)
   {
      this.propToTypeMap  = propToTypeMap;
   }

   public void setPropertyToNameMap(Map<String, String> propToNameMap)
   {
      this.propToNameMap = propToNameMap;
   }

   public void setPropertyToFieldNameForName(Map<String, String> propToFieldNameForName)
   {
      this.propToFieldNameForName = propToFieldNameForName;
   }

   public void setPropertyToFormatMap(Map<String, String> propToFormatMap)
   {
      this.propToFormatMap = propToFormatMap;
   }

   /**
    * Returns the live map, so changes made by the caller show in later lookups.
    */
   public Map<String, String> getPropertyToTypeMap()
   {
      return propToTypeMap;
   }

   public Map<String, String> getPropertyToNameMap()
   {
      return propToNameMap;
   }

   public Map<String, String> getPropertyToFieldNameForName()
   {
      return propToFieldNameForName;
   }

   public Map<String, String> getPropertyToFormatMap()
   {
      return propToFormatMap;
   }
}
