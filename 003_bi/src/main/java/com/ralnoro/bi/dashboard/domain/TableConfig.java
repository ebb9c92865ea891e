/*
 * Holds a table's display settings: grouping definitions, column definitions, whether the last row
 * is highlighted, and the category property that feeds spark lines. Every field starts null. The
 * accessors store and return the given references unchanged, so the caller and this object share
 * the same list instances.
 */
package com.ralnoro.bi.dashboard.domain;

import java.util.List;

public class TableConfig extends DomainEntityObject
{
   private static final long serialVersionUID = 1L;
   private List<GroupByConfig> groupByConfigs = null;
   private List<TableColumnConfig> columnConfigs = null;
   /**
    * Boxed Boolean, so null means the setting was never given, which is different from false.
    */
   private Boolean hilightLastRow = null;
   private String _sparkCategoryProperty = null;

   public List<GroupByConfig> getGroupByConfigs()
   {
      return groupByConfigs;
   }

   public void setGroupByConfigs(List<GroupByConfig> groupByConfigs)
   {
      this.groupByConfigs = groupByConfigs;
   }

   public List<TableColumnConfig> getColumnConfigs()
   {
      return columnConfigs;
   }

   public void setColumnConfigs(List<TableColumnConfig> columnConfigs)
   {
      this.columnConfigs = columnConfigs;
   }

   public Boolean getHilightLastRow()
   {
      return hilightLastRow;
   }

   public void setHilightLastRow(Boolean hl)
   {
      hilightLastRow = hl;
   }
   
   /**
    * Category property used to supply data for spark lines.
    */
   public String getSparkCategoryProperty()
   {
      return _sparkCategoryProperty;
   }
   public void setSparkCategoryProperty(String catProp)
   {
      _sparkCategoryProperty = catProp;
   }
}
