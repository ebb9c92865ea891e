package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.text.SASFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/*
 * Builds a TableModel from a PdvCall with a fixed column layout:
 * name, class code, link, link target, one column per data series,
 * and a trailing tooltip column.
 * 
 * USE THIS CLASS TO GET THE TABLE MODEL RATHER THAN THROUGH PDVCALL.
 * 
 * The first column is always a name column.  Rows that describe the same
 * name and group bys can be averaged into a single row.
 */
public class TableModelWrapper {
	/* Link columns unlikely to occur in real macroCall */
	public static final String LINK = "LINK";
	public static final String LINK_TARGET = "LINK_TARGET";
    public static final String CLASS_CODE = "CLASS_CODE";
    public static final String ROW_GROUP_BY = "ROW_GROUP_BY";
    public static final String COLUMN_GROUP_BY = "COLUMN_GROUP_BY";
    public static final String NAME = "NAME";
    public static final String TOOLTIP = "TOOLTIP";
    
	private DefaultTableModel tableModel = null;
	private String[] columnIds = null;
	private String colGroupBy = null;
	private String rowGroupBy = null;
	private String metaNameForName;
	private HashMap rolesToColumns = new HashMap();
    private HashMap rolesToColumnsIndex = new HashMap();
    private ArrayList uniqueClassCodeIndxs = new ArrayList();
    private int colGroupsCount = 0;
    private int rowGroupsCount = 0;
    //If this was called from context of a real PdvCall, this points to it
    private PdvCall pdvCall = null;
    private HashMap posToNumRowsMap = null;//position to # of rows averaged, if any
    
	public TableModelWrapper(PdvCall pdvCall, String format) {
		this(pdvCall, true, true, format);
	}
	
	public TableModelWrapper(PdvCall pdvCall, boolean writeRangeInfoToTooltip
    		                             , boolean aggregate
                                         , String format) {
		this.pdvCall = pdvCall; 
		// With no PdvCall, tableModel and columnIds stay null and the role maps stay empty.
		if (pdvCall == null)
			return;
        SASFormat sasFormat = null;
        if (format != null)
        	sasFormat = SASFormat.getInstance(format);
		tableModel = new DefaultTableModel();
		colGroupBy = pdvCall.getParameter("_pdv_col_groupby");
		rowGroupBy = pdvCall.getParameter("_pdv_row_groupby");
		int numValDataSeries = pdvCall.getNumDataSeries();
		ArrayList linkDataSeries = pdvCall.getDataSeriesById("_link");
		ArrayList linkTargetDataSeries = pdvCall.getDataSeriesById("_link_target");
		pdvCall.getDataSeriesById(colGroupBy);
		pdvCall.getDataSeriesById(rowGroupBy);
		metaNameForName = pdvCall.getParameter("_pdv_ds_metaname_for_name");
		metaNameForName = metaNameForName != null ? metaNameForName : NAME; 
		// Layout is name, class code, link, link target, one column per data series, then tooltip.
		// With 3 series that is 8 columns: 0 name, 1 class code, 2 link, 3 link target, 4-6
		// series, 7 tooltip.
		int numCols = numValDataSeries + 5; //Extra columns for name, class code, link, link target, and tooltip
		columnIds = new String[numCols];
		String firstId = pdvCall.getNumDataSeries() > 0 ? pdvCall.getDataSeriesId(0) : ""; 
		columnIds[0] = metaNameForName;
		columnIds[1] = CLASS_CODE;
		columnIds[2] = LINK;
		columnIds[3] = LINK_TARGET;
		columnIds[columnIds.length - 1] = TOOLTIP;
		int colGroupByIndx = -1;
		int rowGroupByIndx = -1;
		for (int i=0; i<pdvCall.getNumDataSeries() ; i++) {
			String dataSeriesId = pdvCall.getDataSeriesId(i);
			if (dataSeriesId == null)
				continue;
			if (4+i<columnIds.length) 
				columnIds[4+i] = dataSeriesId;
			else
				continue;   //Don't handle any columns like role,  s1, s2 if given
			//If a data series has the same id as the name column, the name column is called NAME
			if (dataSeriesId.equals(columnIds[0]))
			    columnIds[0] = NAME;
			//Set the position of the groupby within the columnIds
			if (dataSeriesId.equalsIgnoreCase(colGroupBy))
				colGroupByIndx = 4 + i;
			// Group-by positions are recorded so that these columns get the series label rather
			// than a numeric value when rows are filled.
			if (dataSeriesId.equalsIgnoreCase(rowGroupBy))
				rowGroupByIndx = 4 + i;
		}
		tableModel = new DefaultTableModel();
		tableModel.setColumnIdentifiers(columnIds);

		ArrayList firstDataSeries = pdvCall.getDataSeries(0);
		for (int i=0; firstDataSeries != null && i<firstDataSeries.size() ; i++) {
			String tooltip = "";
			//Add the first data series
			PdvClassifiedDataProperty prop = (PdvClassifiedDataProperty)firstDataSeries.get(i);
			String name = null;
			Double val  = null;
			if (prop != null){
                name = prop.getName();
                val = prop.getValue();
                if (val != null) {
                	String formatedVal = null;
                    if (val instanceof Number ) {
                    	tooltip = (metaNameForName != null ? metaNameForName + ": " : "") + name;
                    	formatedVal = sasFormat != null ? sasFormat.format(val) : val.toString();
                    }
                    // A value that is not formatted ends up as an empty string in the tooltip
                    // line, not the text "null".
                    formatedVal = formatedVal != null ? formatedVal : "";
                    formatedVal = formatedVal.trim();
            	    String columnName = pdvCall.getDataSeriesLabel(0);
            	    tooltip = tooltip + "\n" + columnName + ": " + formatedVal;
			    }           
			}
			
			//Set the link and the link target if any links were specified
			String link = null;
			String linkTarget = null;
			if (linkDataSeries != null && i < linkDataSeries.size()) {
			    PdvClassifiedDataProperty linkProp = (PdvClassifiedDataProperty)linkDataSeries.get(i);
			    if (linkProp != null && linkTargetDataSeries != null && i < linkTargetDataSeries.size()) {
			    	PdvClassifiedDataProperty linkTargetProp = (PdvClassifiedDataProperty)linkTargetDataSeries.get(i);
			        link = linkProp.getLabel();
			        if (link != null && linkTargetProp != null)
			            linkTarget = linkTargetProp.getLabel();
		        }
			}
            
			//Name is always the first column
			Object[] rowData = new Object[numCols];
			rowData[0] = name;
			// The class code is the range index of the first data series. The list below keeps
			// each distinct index once, in first-seen order, and can include null.
			rowData[1] = prop != null ? prop.getRangeIndex() : null;
			if (!this.uniqueClassCodeIndxs.contains(rowData[1]))
				uniqueClassCodeIndxs.add(rowData[1]);
			if (writeRangeInfoToTooltip) {
				//Now mark it up with range label info
                Integer rangeIndx = prop != null ? (Integer)prop.getRangeIndex() : null;
                if (rangeIndx != null) {
                	List ranges = pdvCall.getRanges();
                    if (ranges != null) {
                    	// The range index is used directly as a position in the ranges list.
                    	PdvRange pdvRange = (PdvRange) ranges.get(rangeIndx.intValue()); 
                    	String tooltipRangeStr = pdvRange.getLabel();
                   	    tooltip = tooltip + "\n" + tooltipRangeStr;
                    }
                }
			}
			rowData[2] = link;
			rowData[3] = linkTarget;
			rowData[4] = val;
			
			//Now add any other possible data series
			//Start with 1 not 0 because the first data series handled
			for (int dsIndx=1; dsIndx<pdvCall.getNumDataSeries(); dsIndx++) {
				ArrayList someOtherDataSeries = pdvCall.getDataSeries(dsIndx);
				if (someOtherDataSeries == null || i >= someOtherDataSeries.size())
					continue;
				prop = (PdvClassifiedDataProperty)someOtherDataSeries.get(i);	
				//0, 1, 2, 3 are name, class code, link, link target
				int rowIndx = 4+dsIndx;
				if (prop != null && rowIndx < rowData.length) {
					// Group-by cells hold labels, not Numbers. Averaging therefore leaves them as
					// they are, and grouping compares them as strings.
					if (rowIndx == colGroupByIndx || rowIndx == rowGroupByIndx)
						//Push label since it's not a number
						rowData[rowIndx] = prop.getLabel();
					else
						rowData[rowIndx] = prop.getValue();
					// Series whose property name starts with "_" still fill their column but are
					// left out of the tooltip.
					if (prop.getName() != null && !prop.getName().startsWith("_")) {
						Double propVal = prop.getValue();
			            if (propVal != null && propVal instanceof Number ) {
							String formatedVal = sasFormat != null ? sasFormat.format(propVal) : propVal.toString();
			                formatedVal = formatedVal != null ? formatedVal : "";
					        formatedVal = formatedVal.trim();
					        String columnName = pdvCall.getDataSeriesLabelForId(columnIds[rowIndx]);
					        tooltip = tooltip + "\n" + columnName + ": " + formatedVal;
			             }          
					}
				}
			}
			//Add the tooltip now that we've added the rest of the rowdata
			rowData[rowData.length - 1] = tooltip;		
			tableModel.addRow(rowData);
		}
        //Now go through the macro parameters and set the  
        //other class level variables that are needed to consume the tableModel
		String[] roles = pdvCall.getParameterValues("_pdv_ds_role");
		if (roles != null) {
	        for (int rolesIndx=0; rolesIndx<roles.length; rolesIndx++) {
	        	String role = roles[rolesIndx];
	        	//Add the mappings if non null and if all the relationships work out
                if (role != null) {
                	//Columns are always four columns ahead of the rolesIndx
                	String column = columnIds[rolesIndx + 4];
                	if (column != null) {
                	    rolesToColumns.put(role, column);
                        rolesToColumnsIndex.put(role, new Integer(rolesIndx + 4));
                	}
                }	        	
	        }
		}
		
		//Now clean up the set
		if (aggregate) {
		    aggregateTableModel(sasFormat);
		}
		countUniqueGroupBys();
	}
	
	private void countUniqueGroupBys() {
		if (tableModel == null)
			return;
        // A null or absent group-by id gives -1, which means that grouping is not
        // counted.
        int colGroupByPos = colGroupBy != null ? tableModel.findColumn(colGroupBy) : -1;
        int rowGroupByPos = rowGroupBy != null ? tableModel.findColumn(rowGroupBy) : -1;
		
		if (colGroupByPos == -1 && rowGroupByPos == -1)
			return; //Have no groups to count
		ArrayList uniqueRowGroups = new ArrayList();
		ArrayList uniqueColGroups = new ArrayList();
		for (int i=0; i<tableModel.getRowCount(); i++) {
			// Position 0 is the name column and is never counted as a group-by.
			if (colGroupByPos > 0 && colGroupByPos < tableModel.getColumnCount()) {
                Object val = tableModel.getValueAt(i, colGroupByPos);
                if (!uniqueColGroups.contains(val)) {
                	uniqueColGroups.add(val);
                }
			}
			if (rowGroupByPos > 0 && rowGroupByPos < tableModel.getColumnCount()) {
                Object val = tableModel.getValueAt(i, rowGroupByPos);
                if (!uniqueRowGroups.contains(val)) {
                	uniqueRowGroups.add(val);
                }
			}
		}
		colGroupsCount = uniqueColGroups.size();
		rowGroupsCount = uniqueRowGroups.size();
	}
	
	/**
	 * This is only set after the constructor runs countUniqueGroupBys. It stays 0 when neither
	 * group-by column is present.
	 */
	public int getColumnGroupByUniqueCount() {
		return colGroupsCount;
	}
	public int getRowGroupByUniqueCount() {
		return rowGroupsCount;
	}
	
	private void aggregateTableModel(SASFormat sasFormat) {
		if (tableModel == null)
			return;
		//Make sure the current position is mapped to a current row added 
		//In order to avoid doubly nested for loop, we put all the unique rows in temp structure
		ArrayList uniqueRows = new ArrayList();
		this.posToNumRowsMap = new HashMap();
		int rowCount = tableModel.getRowCount();
		// Rows from getDataVector are the model's own vectors. The first row of each group is also
		// stored in uniqueRows, so averaging writes into it in place.
		Vector dataVec = tableModel.getDataVector();
		for (int i=0; i<rowCount; i++) {
			String name = null;
			Vector rowVec = (Vector)dataVec.get(i);
			int rowPos = getUniqueRowPos(uniqueRows, rowVec);
			if (rowPos == -1) {
				uniqueRows.add(rowVec);
				rowPos = uniqueRows.size() - 1;
			}
				
			//Add the average for this row to the average for the appropriate unique one
			Integer rowPosI = new Integer(rowPos);
			// This map is keyed by position in uniqueRows and holds how many input rows were
			// merged there. A first occurrence records 1 without averaging.
			Integer curNumOfThisRowI = (Integer)posToNumRowsMap.get(rowPosI);
			if (curNumOfThisRowI == null) {
				curNumOfThisRowI = new Integer(1);
				posToNumRowsMap.put(rowPosI, curNumOfThisRowI);
			}
			else {
				// The count passed in is the number already merged, before this row. Example: a
				// running value of 4 over 1 row plus a new 6 gives (4*1+6)/2 = 5. A further 8 then
				// gives (5*2+8)/3 = 6.
				averageRow((Vector)uniqueRows.get(rowPos), rowVec, curNumOfThisRowI);
				posToNumRowsMap.put(rowPosI, new Integer(curNumOfThisRowI.intValue() + 1));
			}
		}
		// The model is rebuilt only when some rows were merged. Otherwise the tooltips built in
		// the constructor are kept. New row i is uniqueRows position i, which is the key
		// setToolTip uses for the averaged count.
		if (uniqueRows.size() < tableModel.getRowCount()) {
			tableModel = new DefaultTableModel();
			tableModel.setColumnIdentifiers(columnIds);
			for (int i=0; i<uniqueRows.size(); i++)
				tableModel.addRow((Vector)uniqueRows.get(i));
		    setToolTips(sasFormat);
		}
	}
	
	//Intended to see if the descriptors are the same, ignoring the value columns
	//such as S1, S2
	//Return -1 if a new unique row
	private int getUniqueRowPos(ArrayList uniqueRows, Vector someRow) {
		for (int i=0; i<uniqueRows.size(); i++) {
			Vector uniqueRow = (Vector)uniqueRows.get(i);
			//Currently the only unique row description will be the first column
			String uniqueName = (String)uniqueRow.get(0);
			String someName = (String)someRow.get(0);
			//Testing for null means if the scorecard doesn't use a name we don't look at it
			if (uniqueName == null || uniqueName.equals(someName)) {
			    //Check if the row group bys/col group by are the same
				int colGroupByPos = colGroupBy != null ? tableModel.findColumn(colGroupBy) : -1;
				// Group-by cells are compared by toString. A null in the unique row matches any
				// value.
				if (colGroupByPos >= 0) {
					Object cellValue = uniqueRow.get(colGroupByPos);
					String uniqueColGroupBy = cellValue != null ? cellValue.toString() : null;
					cellValue = someRow.get(colGroupByPos);
					String someColGroupBy = cellValue != null ? cellValue.toString() : null;
					if (uniqueColGroupBy == null || uniqueColGroupBy.equals(someColGroupBy))
						//Do nothing
						;
					else
						//This row cannot be averaged with the unique row because it is not in the same col group by
						//so move to the next unqiue row
						continue;
				}
				int rowGroupByPos = rowGroupBy != null ? tableModel.findColumn(rowGroupBy) : -1;
				if (rowGroupByPos >= 0) {
					Object cellValue = uniqueRow.get(rowGroupByPos);
					String uniqueRowGroupBy = cellValue != null ? cellValue.toString() : null;
					cellValue = someRow.get(rowGroupByPos);
					String someRowGroupBy = cellValue != null ? cellValue.toString() : null;
					if (uniqueRowGroupBy == null || uniqueRowGroupBy.equals(someRowGroupBy))
						;
					else
						//This row cannot be averaged with the unique row because it is not in the same row group by
						//so move to the next unqiue row
						continue;					
				}
				//Otherwise we found the unique row we're looking for
			    return i;
			}
		}
        return -1;
	}
	
	private void averageRow(Vector cumRowVec, Vector newRow, int numRows) {
		// Columns are visited in the order 1, 4, 5, ... up to length-2, skipping link and link
		// target.
		int i = 1;  //Skip pos 0, because we know we have matched in this pos, else wouldn't be called
		while (i<columnIds.length - 1) { //Skip the tooltip column
		    // A null running value is replaced by the new row's value instead of being averaged.
		    Object o = cumRowVec.get(i);//New objects can be null in some columns but not others
		    if (o == null)
				cumRowVec.set(i, newRow.get(i));
			else if (o instanceof Number) {
			    Number cumValD = (Number)o;
			    Number newValD = (Number)newRow.get(i);
			    if (cumValD != null && newValD != null) {
			    double cumVal = cumValD.doubleValue();
			    double newVal = newValD.doubleValue();
			    //Average out the cum with the new value
			    cumVal = ( (cumVal * numRows) + newVal)/(numRows+1);
			    cumValD = new Double(cumVal);
			    cumRowVec.set(i, cumValD);
			    }
			}
			//Skip columns 2-3, which hold the link and link target
			if (i == 1)
				i = 4;
			else
			    i++;
		}
		//Special accounting for the tooltip
	    cumRowVec.set(cumRowVec.size() -1, cumRowVec.get(4) + " " + cumRowVec.get(1));
	}
	
	private void setToolTips(SASFormat sasFormat) {
		if (tableModel == null)
			return;
		for (int i=0; i<tableModel.getRowCount(); i++) {
			Vector rowVector = (Vector)tableModel.getDataVector().get(i);
			setToolTip(rowVector, sasFormat, i);
		}
	}
    private void setToolTip(Vector row, SASFormat sasFormat, int pos) {
		if (row == null || row.size() <= 2)
			return;
		String tooltip = "";
		//Add the cat name first
		tooltip = (columnIds[0] != null ? columnIds[0] + ": " : "") + (String)row.get(0);
        //Set the value of the maiin variable first
		if (row.get(4) != null && row.get(4) instanceof Number) {
			String formatedVal = sasFormat != null ? sasFormat.format(row.get(4)) : row.get(4).toString();
    	    String columnName = pdvCall.getDataSeriesLabelForId(columnIds[4]);
    	    tooltip = tooltip + "\n" + columnName + ": " + formatedVal.trim();
        }		
		//Now mark it up with range label info
        Number rangeIndxD = (Number)row.get(1);
        // Rows without a class code get only the name and main value in their tooltip. The later
        // series and the averaged note are not added.
        if (rangeIndxD == null)
        	return;//No class code for this row
        // The class code may be an average of several rows, so it is rounded to pick a range. For
        // example, codes 1 and 2 average to 1.5, which rounds to range 2.
        int rangeIndx = (int)Math.round(rangeIndxD.doubleValue());
        String tooltipRangeStr = "";
        List ranges = pdvCall.getRanges();
        // An index past the end of the ranges list leaves the range label empty, but the interval
        // line is still added.
        if (ranges != null && rangeIndx < ranges.size()) {
        	PdvRange pdvRange = (PdvRange) ranges.get(rangeIndx); 
        	tooltipRangeStr = pdvRange.getLabel();
        }
        tooltip = tooltip + "\n" + com.ralnoro.bi.dashboard.i18n.RB.get("pdv.avg_interval.txt") + ": " + tooltipRangeStr;
		//Now add any other possible data series
		for (int i=5; i<columnIds.length - 1; i++) {  //Skip the last column, which is the tooltip
			if (row.get(i) != null && row.get(i) instanceof Number) {
    	        String formatedVal = sasFormat != null ? sasFormat.format(row.get(i)) : row.get(i).toString();
    	        String columnName = pdvCall.getDataSeriesLabelForId(columnIds[i]);
    	        tooltip = tooltip + "\n" + columnName + ": " + formatedVal.trim();
             }
		}
		//If this point was averaged, add that to the metadata
		Integer numRows = (Integer)posToNumRowsMap.get(new Integer(pos));
		if (numRows != null && numRows.intValue() > 1) {
			tooltip = tooltip + "\n" + com.ralnoro.bi.dashboard.i18n.RB.get("pdv.values_have_been_averaged.txt");
		}
		
        //Set the tooltipe as the last column
		row.set(row.size() - 1,  tooltip);
	}	
	
	
	/*
	 * Let outsiders know what classcodes we have, for instance to enumurate colors for a legend
	 */
	public List getClassCodeIndexesInData() {
		// The live internal list is returned, so changes made by callers affect this wrapper.
		return this.uniqueClassCodeIndxs;
	}
	
	/**
	 * Returns null for a null or unmapped role.
	 */
	public String getColumnForRole(String role) {
		if (role == null)
			return null;
		return (String)rolesToColumns.get(role);
	}
	
	/**
	 * Returns -1 for a null or unmapped role.
	 */
	public int getColumnIndexForRole(String role) {
		if (role == null)
			return -1;
		Integer colIndx = (Integer)rolesToColumnsIndex.get(role);
		return colIndx != null ? colIndx.intValue() : -1;
	}
	
	/**
	 * The index argument is not used. The same name column id is returned for every index.
	 */
	public String getMetaNameForName(int indx) {
		return this.metaNameForName;
	}
	public String getColumnGroupBy() {
		// A parameter holding the literal text "null" is reported as no group-by.
		if (colGroupBy != null && colGroupBy.equals("null"))
			return null;
		return colGroupBy;
	}
	public String getRowGroupBy() {
		if (rowGroupBy != null && rowGroupBy.equals("null"))
			return null;
		return rowGroupBy;
	}
	
	public DefaultTableModel getTableModel() {
		return tableModel;
	}
	
	/*
	 * ValueVariables like s1, s2, s3...sN are those that are not tacked up
	 * in other methods above
	 */
	public String getValueVariable(int indx) {
		// Value variables start after the four fixed columns, so index 0 is the first data series.
		int pos = indx + 4; //0, 1, 2, 3 is reserved
		if (pos < this.columnIds.length) {
			return this.columnIds[pos];
		}
		else {
			return null;
		}
	}
	public int getNumValueVariables() {
		// The count is columnIds.length - 5, never below 0.
		int num = columnIds.length - 5;  //-5 is 0, 1, 2, 3 and the trailing tooltip column is reserved
		return num >= 0 ? num : 0;
	}
	
}
