package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * This class holds the data points, field names and parameters of one data source
 * and can turn them into activated data points or a table model.
 *
 */
public class ModelSourceData {

	private List dataPoints = null;

	private List fieldNames = null;

	private List paramsUsedInQueries = null;

	private List auxParamList = null;

	/**
	 * @param dataPoints the data point list (List<DataPoint>)
	 */
	public void setDataPoints(List dataPoints) {
		this.dataPoints = dataPoints;
	}

	public List getDataPoints() {
		return dataPoints;
	}

	public List getFieldNames() {
		return fieldNames;
	}

	public void setFieldNames(List fieldNames) {
		this.fieldNames = fieldNames;
	}

	public List getParamsUsedInQueries() {
		return this.paramsUsedInQueries;
	}

	public void setParamsUsed(List paramsUsedInQueries) {
		this.paramsUsedInQueries = paramsUsedInQueries;
	}

	public void setAuxiliaryParameters(List params) {
		this.auxParamList = params;
	}

	public List getAuxiliaryParameters() {
		return auxParamList;
	}


	/**
	 * This method has 2 functions - one is remove empty data points
	 * the other is to activate each remaining data point with the query.
	 * @param query
	 */
	public void activate(ModelQuery query) throws ActivateDataException {

		// A null list is left null and nothing is activated.
		if (dataPoints == null) {

			return;
		}
		// The array and counter below are never filled or read; removal happens in place on the
		// list.
		int[] dataPointsToRemove = new int[dataPoints.size()];

		int removeCount = 0;

		// The index only advances when the current point is kept, because removing shifts later
		// points down into slot i; a single pass therefore drops every empty point, consecutive
		// ones included.
		for (int i = 0; i < dataPoints.size(); ) {

			MutableDataPoint mdp = (MutableDataPoint)dataPoints.get(i);

			if (mdp.isEmpty()) {

				dataPoints.remove(i);

				Logger.debug(this, "empty data point removed");

				continue;
			}
			else {

				mdp.activate(query);
			}

			++i;
		}
	}

	/**
	 * Columns follow the order of the query's property mappings, and each row holds one data
	 * point's value per column.
	 */
	public TableModel getTableModel (ModelQuery query) {
		DefaultTableModel tableModel = new DefaultTableModel();

		ArrayList propList = query.getPropertyMappings();

		// With no mappings the model has no columns, and each data point still adds an empty row.
		if (propList != null) {

			Iterator propIter = propList.iterator();

			while (propIter.hasNext()) {

				PropertyMapping column = (PropertyMapping)propIter.next();

				tableModel.addColumn(column.getPropertyId());
			}
		}

		List dataPoints = getDataPoints();

		if (dataPoints != null) {

			Iterator dpIitor = dataPoints.iterator();

			while (dpIitor.hasNext()) {

				DataPoint dp = (DataPoint)dpIitor.next();

				Vector row = new Vector();

				for (int c = 0; c < tableModel.getColumnCount(); c++) {

					String propId = tableModel.getColumnName(c);

					TypedValue valueObj = dp.getProperty(propId);

					// A property missing from a data point shows as an empty string, so every row
					// is exactly as wide as the column count.
					row.add(valueObj != null ? valueObj.getValueObject(): "");
				}

				tableModel.addRow(row);
			}
		}

		return tableModel;
	}


}
