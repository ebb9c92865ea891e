package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.model.ModelQuery;
import com.ralnoro.bi.dashboard.model.ModelSourceData;
import com.ralnoro.bi.dashboard.model.MutableDataPoint;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.OLAPUtil;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Converts OLAP data sets into model source data.
 */
public class OLAPHelper
{
	private static Logger logger = Logger.getLogger(OLAPHelper.class);

	/**
	 * Reads the cell values of an OLAP data set and builds the field names,
	 * format names and data points of the model source data from them.
	 * 
	 * @param prov
	 * @param olapDS
	 * @param query
	 * @param locale
	 * @return
	 * @throws OLAPException
	 */
	public static ModelSourceData getSourceData(AbstractProvider prov, OLAPDataSetInterface olapDS, ModelQuery query,
			Locale locale) throws OLAPException
	{

		ModelSourceData sourceData = new ModelSourceData();
		ArrayList dataPoints = new ArrayList();

		long cellCount = olapDS.getCellCount();

		// getCells(0, -1) fetches every cell at once; later loops index into this array by cell
		// ordinal.
		Object obj[] = olapDS.getCells(0, -1);

		ResultSetMetadataInterface md = olapDS.getResultSetMetadata();

		logger.debug("num cells: " + obj.length);

		for (int i = 0; i < obj.length; i++)
		{
			logger.debug("cell " + i + ": class: " + obj[i].getClass());
			// Coordinates are computed only for debug logging; nothing below uses them.
			int tupleCoords[] = OLAPUtil.calculateTupleCoordinates(md, i);
			String coordStr = "";
			for (int ii = 0; ii < tupleCoords.length; ii++)
			{
				coordStr += tupleCoords[ii] + ",";
			}

			logger.debug("tuple coordinates: " + coordStr);
		}

		AxisInterface[] allAxes = md.getAxes(0, -1);
		// Axis 0 is always taken as columns and axis 1 as rows, so the data set needs at least two
		// axes or this throws an index exception.
		AxisInterface colAxis = allAxes[0];
		AxisInterface rowAxis = allAxes[1];
		List<String> fieldNames = new ArrayList();
		List<String> formatNames = new ArrayList();

		String fullRowTitle = null;
		String shortRowTitle = null;

		CoordsCache coords = new CoordsCache();
		// The cache has to be filled for every cell before getNumberOfDataPoints is read, because
		// the count comes from the cached coordinates.
		for (int i = 0; i < cellCount; i++)
		{
			coords.setCoordsForCell(olapDS, i);
		}

		/* now let's separate out the row metadata if any */

		int numDataPoints = coords.getNumberOfDataPoints();

		// The full-row title field comes first, then one field per non-null row header, then the
		// column fields, so field positions follow that order.
		if (rowAxis != null && numDataPoints > 0)
		{
			fullRowTitle = DashboardUtil.getLocalizedString("FULLROWNAME.txt", locale);
			fieldNames.add(fullRowTitle);
			formatNames.add("");

			String[] axisHeaders = rowAxis.getAxisHeaders();
			for (int ii = 0; axisHeaders != null && ii < axisHeaders.length; ii++)
			{
				String rowName = axisHeaders[ii];
				if (rowName != null)
				{
					fieldNames.add(rowName);
					formatNames.add("");
				}
			}
		}

		/* now let's separate out the columns */

		TupleInterface colTuples[] = colAxis.getTuples(0, -1);

		/* that's all the columns there are, let's look at their metadata */
		for (int ii = 0; ii < colTuples.length; ii++)
		{
			TupleInterface someTuple = colTuples[ii];
			fieldNames.add(makeLongNameFromTuple(someTuple));
			formatNames.add(getTupleFormatName(someTuple));
		}

		sourceData.setFieldNames(fieldNames);
		sourceData.setFormatNames(formatNames);

		// With zero data points the cells are read in ordinal order and paired with fieldNames by
		// the same index. This needs at least as many field names as cells, or fieldNames.get
		// throws.
		if (numDataPoints == 0)
		{
			// if the number of data points is 0, the row-column
			// intersections resulted in nulls, so all cells
			// are pulled out and appended to one data point.
			String objLabels[] = olapDS.getFormattedCells(0, -1);
			MutableDataPoint dp = prov.getModelManager().createMutableDataPoint();
			for (int i = 0; i < obj.length; i++)
			{
				// "." cells are treated as missing values
				Object val = obj[i];

				if (val instanceof String)
				{
					// A "." cell becomes null, so it is stored as a missing value and not as text.
					if (".".equals(val))
					{
						val = null;
					}
				}

				String propId = fieldNames.get(i);

				String metaName = query.getMetaNameForProperty(propId);
				String nameMapping = prov.getPropertyNameMapping(query, propId);
				// A mapping resolves only if it matches a field name. Its formatted label is then
				// read from the cell at that field's index, which assumes field and cell positions
				// line up.
				String nameLabel = fieldNames.indexOf(nameMapping) != -1 ? objLabels[fieldNames.indexOf(nameMapping)]
						.toString() : null;

				String labelMapping = prov.getPropertyLabelMapping(query, propId);

				String valueLabel = fieldNames.indexOf(labelMapping) != -1 ? objLabels[fieldNames.indexOf(labelMapping)]
						.toString() : null;

				String linkMapping = prov.getPropertyLinkMapping(query, propId);
				String linkLabel = fieldNames.indexOf(linkMapping) != -1 ? objLabels[fieldNames.indexOf(linkMapping)]
						.toString() : null;

				dp.setPropertyObject(propId,
						val, nameLabel, valueLabel, metaName,
						"NUMERIC", linkLabel);
			}
			dataPoints.add(dp);
		}
		else
		{
			/* iterate through rows, which means iterating through cells */
			for (int i = 0; i < numDataPoints; i++)
			{

				List dpCoordsList = coords.getCoordsForDataPoint(i);

				MutableDataPoint dp = prov.getModelManager().createMutableDataPoint();
				TupleInterface rowTuple = null;
				if (rowAxis != null)
				{
					// Data point i takes row tuple i, so data point order has to match row tuple
					// order.
					rowTuple = rowAxis.getTuple(i);

					String rowName = makeLongNameFromTuple(rowTuple);
					// The result is discarded, and shortRowTitle stays null through this whole
					// method.
					makeShortNameFromTuple(rowTuple);
					dp.setPropertyObject(fullRowTitle, rowName, rowName, rowName, fullRowTitle, null, null);
					// The loop is bounded by the number of axis headers and indexes tuple elements
					// and headers. makeNameFromTuple returns null past the tuple depth, and the
					// headers length check skips the rest.
					for (int rowNamesIndx = 0; rowAxis.getAxisHeaders() != null
							&& rowNamesIndx < rowAxis.getAxisHeaders().length; rowNamesIndx++)
					{
						String someRowName = makeNameFromTuple(rowTuple, rowNamesIndx);
						String[] headers = rowAxis.getAxisHeaders();

						if (someRowName != null && headers != null && headers.length > rowNamesIndx)
						{
							dp.setPropertyObject(headers[rowNamesIndx], someRowName, someRowName, someRowName,
									headers[rowNamesIndx],
									null, null);
						}
					}
				}

				for (int ii = 0; dpCoordsList != null && ii < dpCoordsList.size(); ii++)
				{
					int someValCoords[] = (int[]) dpCoordsList.get(ii);
					// The ordinal is recomputed from the cached coordinates so setDataValue can
					// index the flat cell array.
					int ordinal = OLAPUtil.calculateCellOrdinal(md, someValCoords);
					setDataValue(i, query, rowTuple, dp, olapDS, someValCoords, ordinal, shortRowTitle, fullRowTitle);
				}
				dataPoints.add(dp);
			}
		}

		sourceData.setDataPoints(dataPoints);

		return sourceData;
	}

	/**
	 * This was mainly done for labeling row/category axis.
	 * Just return the last header here.
	 * 
	 * @param tuple
	 * @return
	 * @throws OLAPException
	 */
	public static String makeShortNameFromTuple(TupleInterface tuple) throws OLAPException
	{
		if (tuple == null)
		{
			return null;
		}

		// A tuple of depth 0 gives index -1 here, which getElement does not guard against.
		int depth = tuple.getTupleDepth();
		TupleElementInterface tupleElem = tuple.getElement(depth - 1);

		return tupleElem.getLabel();

	}

	/**
	 * Return a specific part of the name, by tuple element index.
	 * 
	 * @param tuple
	 * @param indx
	 * @return
	 * @throws OLAPException
	 */
	public static String makeNameFromTuple(TupleInterface tuple, int indx) throws OLAPException
	{
		if (tuple == null)
		{
			return null;
		}
		int depth = tuple.getTupleDepth();
		// An index outside 0 to depth-1 gives null rather than an exception, which callers use to
		// skip missing levels.
		if (indx < 0 || indx >= depth)
		{
			return null;
		}

		TupleElementInterface tupleElem = tuple.getElement(indx);

		return tupleElem.getLabel();

	}

	/**
	 * This returns tuple elements chained together in a string.
	 * The way IOM interfaces are nested, it might be better to think of a
	 * tuple as a column, but it is actually a row and contains
	 * "tuple elements" we need to collate together in same name
	 * to get what would have been a "column" name with JDBC.
	 * 
	 * @param tuple
	 * @return
	 * @throws OLAPException
	 */
	public static String makeLongNameFromTuple(TupleInterface tuple) throws OLAPException
	{
		// can't reasonably generate a name for a tuple that doesn't exist
		if (tuple == null)
		{
			return null;
		}

		String name = "";

		// labels of all tuple elements, starting at the 0 dimension,
		// joined by ", "
		int depth = tuple.getTupleDepth();
		for (int i = 0; i < depth; i++)
		{
			TupleElementInterface tupleElem = tuple.getElement(i);
			String label = tupleElem.getLabel();
			// A null label becomes an empty string, so the separators stay in place. For example,
			// labels "2005", null and " Q1" give "2005, , Q1".
			label = label != null ? label.trim() : "";
			name += label;
			name = i == depth - 1 ? name : name + ", ";
		}

		return name;
	}

	/**
	 * Obtain format name from the tuple, for a column tuple.
	 * Loops through tuple elements until one with a format is found.
	 * 
	 * @param tuple
	 * @return
	 * @throws OLAPException
	 */
	public static String getTupleFormatName(TupleInterface tuple) throws OLAPException
	{
		String formatName = "";
		if (tuple != null)
		{
			int depth = tuple.getTupleDepth();
			for (int i = 0; i < depth; i++)
			{
				TupleElementInterface tupleElement = tuple.getElement(i);
				formatName = tupleElement.getFormat();
				// The first element with a non-empty format wins, and later elements are not
				// checked.
				if (formatName != null && formatName.length() > 0)
				{
					return formatName;
				}

				if (formatName == null)
				{
					formatName = "";
				}
			}
		}
		// return the empty string if no format found

		return formatName;
	}

	/**
	 * This is called inner loop style for cells data and datapoint rows.
	 * It basically takes the row and column tuples and with the space that is
	 * between them, places the value in the correct property in the correct
	 * datapoint.
	 * 
	 * @param rowNum
	 * @param query
	 * @param rowTuple
	 * @param dp
	 * @param olapDS
	 * @param coords
	 * @param ordinal
	 * @param shortRowTitle
	 * @param fullRowTitle
	 * @throws OLAPException
	 */
	public static void setDataValue(int rowNum, ModelQuery query, TupleInterface rowTuple, MutableDataPoint dp,
			OLAPDataSetInterface olapDS, int[] coords, int ordinal, String shortRowTitle, String fullRowTitle)
			throws OLAPException
	{
		// set up data cells access
		Object[] objs = olapDS.getCells(0, -1);
		// The formatted cells are fetched here but not used.
		olapDS.getFormattedCells(0, -1);
		if (objs == null)
		{
			return;
		}
		// The ordinal must be below the cell count. Cells are re-fetched on every call, once per
		// value.
		Object val = objs[ordinal];

		ResultSetMetadataInterface md = olapDS.getResultSetMetadata();
		AxisInterface[] axes = md.getAxes(0, -1);
		AxisInterface columnsAxis = axes[0];
		AxisInterface rowsAxis = axes[1];

		TupleInterface columnsTuple = columnsAxis.getTuple(coords[0]);
		String colLongName = makeLongNameFromTuple(columnsTuple);

		// rows, if present, are the second coordinate (first is columns)
		TupleInterface rowsTuple = null;

		if (rowsAxis != null)
		{
			// The second coordinate selects the row tuple, so the coordinates must contain both a
			// column index and a row index when rows exist.
			rowsTuple = rowsAxis.getTuple(coords[1]);
			makeLongNameFromTuple(rowsTuple);
		}

		String type = null;

		if (val instanceof Number)
		{
			type = "numeric";
		}
		if (val instanceof String)
		{
			// A "." cell is stored as a numeric missing value, i.e. null. Every property is
			// written with type "numeric" whatever the value's class.
			if (".".equals(val))
			{
				type = "numeric";
				val = null;
			}

		}

		String propId = colLongName;

		String nameMapping = query.getNameMappingForProperty(propId);

		String name = getMappedCellValue(rowNum, query, rowTuple, nameMapping, olapDS, shortRowTitle, fullRowTitle);

		String labelMapping = query.getLabelMappingForProperty(propId);

		String label = getMappedCellValue(rowNum, query, rowTuple, labelMapping, olapDS, shortRowTitle, fullRowTitle);

		String linkMapping = query.getLinkMappingForProperty(propId);

		String link = getMappedCellValue(rowNum, query, rowTuple, linkMapping, olapDS, shortRowTitle, fullRowTitle);

		String metaName = query.getMetaNameForProperty(propId);

		dp.setPropertyObject(propId, val, name, label, metaName, "numeric", link);

	}

	/**
	 * For use with the resolution of name, value, link, whatever.
	 * Based on the mapping attribute, find the column that value
	 * corresponds to and return the formatted value of it.
	 * Row names are resolved from the given row tuple.
	 * 
	 * @param rowNum
	 * @param query
	 * @param rowTuple
	 * @param mappedCol
	 * @param olapDS
	 * @param shortRowTitle
	 * @param fullRowTitle
	 * @return
	 * @throws OLAPException
	 */
	public static String getMappedCellValue(int rowNum, ModelQuery query, TupleInterface rowTuple, String mappedCol,
			OLAPDataSetInterface olapDS, String shortRowTitle, String fullRowTitle) throws OLAPException
	{
		if (mappedCol == null)
		{
			return null;
		}

		// The full and short row titles resolve from the row tuple itself, not from any cell.
		if (mappedCol.equals(fullRowTitle))
		{
			return makeLongNameFromTuple(rowTuple);
		}
		if (mappedCol.equals(shortRowTitle))
		{
			return makeShortNameFromTuple(rowTuple);
		}

		ResultSetMetadataInterface md = olapDS.getResultSetMetadata();
		AxisInterface[] axes = md.getAxes(0, -1);

		/* get row names and see if it's there */
		AxisInterface rowsAxis = md.getAxis(1);
		// A missing row axis gives no row names.
		String rowNames[] = rowsAxis != null ? rowsAxis.getAxisHeaders() : null;
		int rowTuplePos = -1;

		if (rowNames != null)
		{
			for (int i = 0; i < rowNames.length; i++)
			{
				String someRowName = rowNames[i];
				// Headers are trimmed before comparing, but mappedCol is not.
				if (someRowName != null && someRowName.trim().equals(mappedCol))
				{
					// we have the position in the tuple
					rowTuplePos = i;
					break;
				}
			}
		}

		if (rowTuplePos >= 0 && rowTuple != null)
		{
			// get the tupleElement that has the name
			TupleElementInterface rowElem = rowTuple.getElement(rowTuplePos);
			return rowElem.getLabel();
		}

		// if not a row name
		// we can assume it to be a measure
		AxisInterface columnsAxis = axes[0];
		int colPos = -1;
		// The first column whose joined long name equals the mapping wins, so duplicate column
		// names resolve to the lowest index.
		for (int i = 0; i < columnsAxis.getTupleCount(); i++)
		{
			TupleInterface tuple = columnsAxis.getTuple(i);
			String longName = makeLongNameFromTuple(tuple);
			if (mappedCol.equals(longName))
			{
				colPos = i;
				break;
			}
		}

		if (colPos == -1)
		{
			return null;
		}

		// now we need to get the single coordinate of
		// that column and row
		int[] cellCoords = new int[axes.length];
		// clear out all coordinates
		for (int i = 0; i < cellCoords.length; i++)
		{
			cellCoords[i] = 0;
		}

		cellCoords[0] = colPos;
		// rowNum is used as the row coordinate, which assumes data point index and row tuple index
		// coincide. Axes beyond the second stay at 0.
		cellCoords[1] = rowNum;

		int ordinal = OLAPUtil.calculateCellOrdinal(md, cellCoords);

		String[] labels = olapDS.getFormattedCells(0, -1);

		// An ordinal beyond the formatted cells yields null rather than an exception.
		if (labels != null && labels.length > ordinal)
		{
			return labels[ordinal];
		}

		return null;

	}

}
