/*
 * Builds a Swing DefaultTableModel from a PdvCall's data series, with one row per entry of the
 * first series, and then answers lookups about its layout. The constructor reads the group-by and
 * role parameters. It lays out four fixed columns (category label, class code, link, link target),
 * then one column per data series, then one trailing column. It fills each row by position across
 * all series and finally counts the distinct group-by values. The getters read that fixed layout
 * and the role maps, and two private helpers match and average row vectors laid out the same way.
 */
package com.ralnoro.bi.dashboard.pdv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class TableModelWrapper {

   public static final String LINK               = "LINK";

   public static final String LINK_TARGET        = "LINK_TARGET";

   public static final String CLASS_CODE         = "CLASS_CODE";

   public static final String ROW_GROUP_BY       = "ROW_GROUP_BY";

   public static final String COLUMN_GROUP_BY    = "COLUMN_GROUP_BY";

   public static final String NAME               = "METANAME";

   public static final String CATEGORY_LABEL     = "CATEGORY_LABEL";

   public static final String RANGE_INTERVAL_DESCRIPTION = "RANGE_INTERVAL_DESCRIPTION";

   public static final String POINT_LABEL        = "POINT_LABEL";

   /**
    * Sentinel id meaning nothing was chosen; getColumnForRole, getColumnGroupBy, getRowGroupBy and
    * getTargetForGaugeView return null in its place.
    */
   public static final String NONE_ID            = "NONE_ID_123456789";

   private DefaultTableModel  tableModel         = null;

   /**
    * Column ids in table order: indexes 0-3 are the fixed columns, 4 onward are the data series
    * ids in call order, and the last entry stays null; with three series it holds 8 entries.
    */
   private String[]           columnIds          = null;

   private String             colGroupBy         = null;

   private String             rowGroupBy         = null;

   private String             metaNameForName;

   private String             metaNameForCategoryLabel;

   /**
    * Maps a role name from _pdv_ds_role to the data series id at the same position; the index map
    * beside it stores that column's table index.
    */
   private HashMap            rolesToColumns      = new HashMap();
   private HashMap            rolesToColumnsIndex = new HashMap();

   /**
    * Distinct range indexes of the first data series, kept in first-seen order and compared with
    * equals.
    */
   private ArrayList          uniqueClassCodeIndxs = new ArrayList();

   /**
    * Distinct value counts of the group-by columns, set by countUniqueGroupBys; they stay 0 when
    * neither group-by column is found in the table.
    */
   private int                colGroupsCount=0;
   private int                rowGroupsCount=0;
   
   private PdvCall            pdvCall            = null;
   private HashMap            posToNumRowsMap = null;
   
   
   public TableModelWrapper(PdvCall pdvCall) {
      this.pdvCall = pdvCall;
      
      // With no call, the table model and column ids stay null.
      if(this.pdvCall == null)
        return;

      int indx = 0;
 
      tableModel = new DefaultTableModel();
      
      // Both parameters are data series ids, so later code can find their table columns by name.
      colGroupBy = pdvCall.getParameter("_pdv_col_groupby");
      rowGroupBy = pdvCall.getParameter("_pdv_row_groupby");
      
      int numValDataSeries = pdvCall.getNumDataSeries();
      
      // Do pre-processing to speed up getting values from
      // datasets per row below:
      ArrayList linkDataSeries = null;
      // The reserved ids _link and _link_target are looked up once here; the row loop then only
      // indexes them by row position, and either one may be absent.
      PdvDataSeries linkDS = pdvCall.getDataSeriesById("_link");
      if (linkDS!=null) {
       linkDataSeries = linkDS.getDataSeries();	
      }
      
      ArrayList linkTargetDataSeries = null;
      PdvDataSeries linkTargetDS = pdvCall.getDataSeriesById("_link_target");
      if (linkTargetDS!=null) {
       linkTargetDataSeries = linkTargetDS.getDataSeries();	
      }
      
      
      ArrayList columnGroupBySeries = null;
      PdvDataSeries columnGroupDS = pdvCall.getDataSeriesById(colGroupBy);
      if (columnGroupDS!=null) {
    	  columnGroupBySeries = columnGroupDS.getDataSeries();
      }
      
      ArrayList rowGroupBySeries = null;
      PdvDataSeries rowGroupDS = pdvCall.getDataSeriesById(rowGroupBy);
      if (rowGroupDS!=null) {
    	  rowGroupBySeries = rowGroupDS.getDataSeries();
      }
      
      // Four fixed columns, plus one per data series, plus a trailing column that row filling
      // leaves null and that averageRow writes a combined label into.
      int numCols = numValDataSeries+5;
      columnIds = new String[numCols];
      
      columnIds[0] = CATEGORY_LABEL;
      columnIds[1] = CLASS_CODE;
      columnIds[2] = LINK;
      columnIds[3] = LINK_TARGET;
      
      for(indx=0; indx < pdvCall.getNumDataSeries(); indx++) {
    	 String dataSeriesId = pdvCall.getDataSeriesId(indx);
    	 if(dataSeriesId != null && (4+indx) < columnIds.length) {
    		 columnIds[4+indx] = dataSeriesId;
    	 }
      }

      // Let's take a look at the ds roles and see if we have a way point
      // category
      int categoryColumnIndex = -1;
      // Roles are positional: the k-th role belongs to the k-th data series, which is table column
      // k+4, and a null entry leaves that series without a role.
      String[] roles = pdvCall.getParameterValues("_pdv_ds_role");
      if(roles != null) {
    	  for(int rolesIndx=0; rolesIndx < roles.length; rolesIndx++) {
    		  String role = roles[rolesIndx];
    		  if(role != null) {
    			  String column = columnIds[rolesIndx+4];
    			  if(column != null) {
    				  rolesToColumns.put(role, column);
    				  rolesToColumnsIndex.put(role, new Integer(rolesIndx+4));
    			  }  
    			  // Example: roles {null, "CATEGORY"} put the category at column 5, so each row's
    			  // column 0 gets the label of the second series.
    			  if(role.equals("CATEGORY")) {
    				  categoryColumnIndex = rolesIndx + 4;
    			  }  
    		  }  
    	  }
      }  
      
      // Column ids must be set before addRow, because DefaultTableModel resizes each added row to
      // the current column count.
      tableModel.setColumnIdentifiers(columnIds);

      // Now lets loop through the data series set on the call
      // In reality we only need the first to get the
      // number of rows ...
      
      ArrayList firstDataSeries = null;
      // The row count comes from the first series only: a shorter series leaves its cells null,
      // and a longer one is cut off.
      PdvDataSeries firstDS = pdvCall.getDataSeries(0);
      if (firstDS!=null) {
    	  firstDataSeries = firstDS.getDataSeries();
      }
      
      // Now lets just loop by looking at values for the first dataset
      for (int i = 0; firstDataSeries!=null && i < firstDataSeries.size(); i++) {
         String categoryLabel = null;
         Double val = null;
         String label = null;
         // The data row joining everything ...
         Object rowData[] = new Object[numCols];

         // Now lets process filling in the data from the first data series
         PdvClassifiedDataProperty prop = (PdvClassifiedDataProperty)firstDataSeries.get(i);

         if (prop != null) {
            val = prop.getValue();
            label = prop.getLabel();

            // Column 1 holds the first series' range index; when the property is null, this cell
            // and column 4 stay null.
            rowData[1] = prop.getRangeIndex();
            
            if(!uniqueClassCodeIndxs.contains(rowData[1])) {
            	uniqueClassCodeIndxs.add(rowData[1]);
            }
         }

         // Handle link data if it was included in the data now ...
         String link = null;
         String linkTarget = null;
         // A link is recorded only when both link series have an entry at this row, and the target
         // is kept only alongside a non-null link.
         if (linkDataSeries!=null && i < linkDataSeries.size()) {
        	 PdvClassifiedDataProperty linkProp = (PdvClassifiedDataProperty)linkDataSeries.get(i);
        	 if (linkProp!=null) {
        		 if (linkTargetDataSeries!=null && i < linkTargetDataSeries.size()) {
        			 PdvClassifiedDataProperty linkTargetProp = (PdvClassifiedDataProperty)linkTargetDataSeries.get(i);
        			 link = linkProp.getLabel();
        			 if(link!=null && linkTargetProp!=null) {
        				 linkTarget = linkTargetProp.getLabel();
        			 }
        		 }
        	 }
         }

         rowData[2] = link;
         rowData[3] = linkTarget;

         // Now store either the label or value based upon whether or not
         // this data series has string value versus a numeric value
         if("STRING".equals(firstDS.getDataType())) {
        	 rowData[4] = label;
         }
         else {
        	 rowData[4] = val;
        	 if(categoryColumnIndex == 4) {
        		 categoryLabel = label;
        	 }
         }

         // The remaining series fill columns 5 onward at the same row position i; a series that is
         // null or too short leaves its cell null.
         for(indx=1; indx < pdvCall.getNumDataSeries(); indx++) {
        	 
        	 ArrayList someOtherDataSeries = null;
        	 PdvDataSeries otherDS = pdvCall.getDataSeries(indx);
        	 if (otherDS!=null) {
        		 someOtherDataSeries = otherDS.getDataSeries();	 
        	 }
        	 
        	 if(someOtherDataSeries != null && i < someOtherDataSeries.size()) {
        		 PdvClassifiedDataProperty prop2 = (PdvClassifiedDataProperty)someOtherDataSeries.get(i);
        		 int rowIndx = 4+indx;
        		 if(prop2!=null && rowIndx < rowData.length) {
        			 // Now store either the label or value based upon whether or not
        			 // this data series has string value versus a numeric value
        			 if("STRING".equals(otherDS.getDataType())) {
        				 rowData[rowIndx] = prop2.getLabel();
        			 }
        			 else {
        				 rowData[rowIndx] = prop2.getValue();
        	        	 if(categoryColumnIndex == rowIndx) {
        	        		 categoryLabel = prop2.getLabel();
        	        	 }
        			 }
        		 }
        	 }
         }

         // Column 0 is written only when a CATEGORY role exists; metaNameForCategoryLabel is set
         // once any row is built, so with no rows it stays null.
         if(categoryColumnIndex >= 0) {
        	 rowData[0] = categoryLabel;
        	 metaNameForCategoryLabel = CATEGORY_LABEL;
         }
         tableModel.addRow(rowData);
      }

   	  // Runs after every row is added, because it scans the finished table.
   	  countUniqueGroupBys();
   }
   
   /**
    * Counts distinct values in the column and row group-by columns, which it finds by column id.
    * The > 0 tests leave out column 0, the category label. Values are compared with equals and
    * null counts as one value; for example, a column holding "A", "B", "A", null gives 3.
    */
   private void countUniqueGroupBys() {
	   
	    if(tableModel==null) {
	    	return;
	    }
	   
        // A null or unknown group-by id gives position -1, so a missing parameter simply
        // yields a count of zero.
        int colGroupByPos = colGroupBy==null ? -1 : tableModel.findColumn(colGroupBy);
        int rowGroupByPos = rowGroupBy==null ? -1 : tableModel.findColumn(rowGroupBy);
        
        if(colGroupByPos==-1 && rowGroupByPos==-1) {
        	return;
        }
 	    
		ArrayList uniqueRowGroups = new ArrayList();
		ArrayList uniqueColGroups = new ArrayList();
		
        for(int i=0;i<tableModel.getRowCount();i++) {
 	       if(colGroupByPos > 0 && colGroupByPos < tableModel.getColumnCount()) {
 	          Object val = tableModel.getValueAt(i, colGroupByPos);
 	    	  if (!uniqueColGroups.contains(val)) {
 	    		 uniqueColGroups.add(val);
 	    	  } 
 	       }
 	       if(rowGroupByPos > 0 && rowGroupByPos < tableModel.getColumnCount()) {
  	          Object val = tableModel.getValueAt(i, rowGroupByPos);
  	    	  if (!uniqueRowGroups.contains(val)) {
  	    		 uniqueRowGroups.add(val);
  	    	  } 
   	       }
        }
        
        this.colGroupsCount = uniqueColGroups.size();
        this.rowGroupsCount = uniqueRowGroups.size();
   }
   
   public int getColumnGroupByUniqueCount() {
	   return this.colGroupsCount;
   }

   public int getRowGroupByUniqueCount() {
	   return this.rowGroupsCount;
   }

   /**
    * Returns the index of the first row in uniqueRows that someRow can merge into, or -1 if there
    * is none; both vectors must follow the table's column layout. In the stored row, a null
    * category label or a null group-by value matches anything, and group-by values are compared as
    * strings. Example: stored ["East", …, null] matches incoming ["East", …, "2"], but a stored
    * "1" against "2" moves on to the next row.
    */
   private int getUniqueRowPos(ArrayList uniqueRows, Vector someRow) {
	   
    for(int i=0;i<uniqueRows.size();i++) {
     Vector uniqueRow = (Vector)uniqueRows.get(i);

     // Lets compare the category labels
     String uniqueName = (String)uniqueRow.get(0);
     String someName = (String)someRow.get(0);
     if(uniqueName==null || uniqueName.equals(someName)) {
    	 
      // Lets compare values of our colgroupby, which may be nulls, but
      // ignore comparing if the unique row is null for the column groupby 
      // since this may have been summed ... or for the rowgroupby    		   
      int colGroupByPos = tableModel.findColumn(colGroupBy);
      if(colGroupByPos >= 0) {
    	  String uniqueColGroupBy = null;
    	  Object value = uniqueRow.get(colGroupByPos);
    	  if(value!=null) {
    		  uniqueColGroupBy = value.toString();
    	  }
    	  
    	  String someColGroupBy = null;
    	  value = someRow.get(colGroupByPos);
    	  if(value!=null) {
    		  someColGroupBy = value.toString();
    	  }
    	  
    	  if(uniqueColGroupBy!=null && !uniqueColGroupBy.equals(someColGroupBy)) {
    		  continue;
    	  }
      }
      
      int rowGroupByPos = tableModel.findColumn(rowGroupBy);
      if(rowGroupByPos >= 0) {
    	  String uniqueRowGroupBy = null;
    	  Object value = uniqueRow.get(rowGroupByPos);
    	  if(value!=null) {
    		  uniqueRowGroupBy = value.toString();
    	  }
    	  
    	  String someRowGroupBy = null;
    	  value = someRow.get(rowGroupByPos);
    	  if(value!=null) {
    		  someRowGroupBy = value.toString();
    	  }
    	  
    	  if(uniqueRowGroupBy!=null && !uniqueRowGroupBy.equals(someRowGroupBy)) {
    		  continue;
    	  }
      }
       
      return i;
     }
    }
    
    return -1;
   }
   
   // Average is not used, but could if we were to make summarization
   // an option
   private void averageRow(Vector cumRowVec, Vector newRow, int numRows) {
	   
	   // Skip the link columns: after the class code continue at the first value column
	   for(int i=1;i<columnIds.length-1;i=(i==1)?4:i+1) {
		   
		   Object o = cumRowVec.get(i);
		   
		   if(o==null) {
		     cumRowVec.set(i,newRow.get(i));
		   }
		   else if(o instanceof Number) {
			  Number cumValD = (Number)o;
			  Number newValD = (Number)newRow.get(i);
			  
			  if(cumValD==null || newValD==null) {
				  continue;
			  }
			    
			  double cumVal = cumValD.doubleValue();
			  double newVal = newValD.doubleValue();
				 
			  // Example: a mean of 10 over 1 row plus a new value of 20 gives (10*1+20)/2 = 15.0.
			  cumVal = ((cumVal*numRows) + newVal) / ((double)(numRows+1));

		      cumValD = new Double(cumVal);
		      cumRowVec.set(i,cumValD);
		   }
	  }
	  
	  // Combine the first value and the class code into the last column
	  cumRowVec.set(cumRowVec.size()-1, cumRowVec.get(4) + " " + cumRowVec.get(1));
   }
   
	/**
	 * Returns the list field itself, not a copy, so anything the caller changes shows up here too.
	 */
	public List getClassCodeIndexesInData() {
		return this.uniqueClassCodeIndxs;
	}
   
	/**
	 * Returns the data series id bound to the role, or null when the role is unknown or bound to
	 * NONE_ID.
	 */
	public String getColumnForRole(String role) {
		if(role == null) {
			return null;
		}
	    String s = (String)this.rolesToColumns.get(role);
	    if (NONE_ID.equals(s)) {
	    	s = null;
	    }
	    return s;
	}	
	
	/**
	 * Gives the role's table column index, which is 4 or more, or -1 when the role has no column.
	 */
	public int getColumnIndexForRole(String role) {
		if(role == null) {
			return -1;
		}
	    Integer colIndx = (Integer)this.rolesToColumnsIndex.get(role);
	    return colIndx!=null?colIndx.intValue():-1;
	}	
	
    public String getMetaNameForName(int indx) {
        return metaNameForName;
     }

     public String getMetaNameForCategoryLabel() {
        return metaNameForCategoryLabel;
     }
     
     /**
      * Treats the literal string "null" and NONE_ID the same as a missing parameter.
      */
     public String getColumnGroupBy() {
    	 if(this.colGroupBy==null || this.colGroupBy.equals("null") ||
    	    this.colGroupBy.equals(NONE_ID))
    	 { 
    		 return null;
    	 }
    	 return this.colGroupBy;
     }
     
     public String getRowGroupBy() {
    	if(this.rowGroupBy==null
    		|| this.rowGroupBy.equals("null")
    		|| this.rowGroupBy.equals(NONE_ID))
      	{ 
       		 return null;
       	}
       	return this.rowGroupBy;
     }
     
     /**
      * Asks the call for the gauge view's range target and filters "null" and NONE_ID the same way
      * the group-by getters do.
      */
     public String getTargetForGaugeView(String gaugeViewId) {
    	 String target = this.pdvCall.getGaugeViewRangeTarget(gaugeViewId);
         if (target==null || target.equals("null") ||
             target.equals(NONE_ID))
         { 
          	 return null;
         }
         return target;
     }
     
     public DefaultTableModel getTableModel() {
        return tableModel;
     }

     /**
      * Index 0 maps to column 4, the first data series; an index equal to the series count reaches
      * the trailing null column.
      */
     public String getValueVariable(int indx) {
        int pos = indx+4;
        if (pos < columnIds.length) {
           return columnIds[pos];
        }
        return null;
     }

     public int getNumValueVariables() {
        // Counts every column after the fixed four, but for the trailing unfilled one.
        int num = columnIds.length-5;
        // With three data series, columnIds has 8 entries, which gives 3.
        return num>=0?num:0;
     }

}
