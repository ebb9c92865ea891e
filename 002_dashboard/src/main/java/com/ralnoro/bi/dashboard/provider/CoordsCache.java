package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.OLAPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CoordsCache
 *
 *<p>Caches the coordinates of aggregated OLAP cell columns.<br/>
 * Each instance of this class is for a single column that will have aggregated
 * data from one or more OLAP cells.
 *
 */
class CoordsCache {

	/**
	 * Maps a row index to its list of coordinate arrays, kept sorted by column coordinate.
	 */
	HashMap rowToCoordsListMap = new HashMap();
	
	/**
	 * Get the count of data points represented by this cache, i.e.
	 * the number of rows in this column that have data
	 * @return number of rows with cached coordinates
	 */
	public int getNumberOfDataPoints(){
		return rowToCoordsListMap.size();
	}
	
	/**
	 * Get list of cell coordinates for a particular data point row index
	 * @param dataPointIndex
	 * @return list of cell coordinates, likely with more than one set per list
	 */
	public List getCoordsForDataPoint(int dataPointIndex){
		return (List)rowToCoordsListMap.get(new Integer(dataPointIndex));
	}
	
	/**
	 * Add/update an OLAP cell coords in the cache
	 * @param olapDS
	 * @param ordinal
	 * @throws OLAPException
	 */
	public void setCoordsForCell(OLAPDataSetInterface olapDS, int ordinal) throws OLAPException {
		// Coordinates are taken from the result set metadata and the cell ordinal; index 0 is
		// treated as the column and index 1 as the row.
		int[] coords = OLAPUtil.calculateTupleCoordinates(olapDS.getResultSetMetadata(), ordinal);
		// Arrays with one element or none have no row coordinate, so nothing is cached.
		if (coords.length <= 1){
			// do not cache coordinates if no data points
			return;
		}
		
    	int row = coords[1];
		ArrayList coordsList = (ArrayList)rowToCoordsListMap.get(new Integer(row));
		if (coordsList==null){
			coordsList = new ArrayList();
			rowToCoordsListMap.put(new Integer(row),coordsList);
		}
		
		// insert the coords before the first coords with a greater column coordinate
		for (int i=0;i < coordsList.size();i++){
			int[] someCoords = (int[])coordsList.get(i);
			int compare = compareCoords(coords,someCoords);
			// The new coordinates go before the first entry with a greater column, so equal
			// columns keep insertion order: adding columns 3, 1, 3 gives 1, 3, 3.
			if (compare==-1){
				// new coords goes before some coordinates
				coordsList.add(i,coords);
				return;
			}
		}

		// add coords last since they are not less than any coords up to this point
		coordsList.add(coords);
	}
	
	/**
	 * Compares two OLAP cell coordinate arrays by their first (column) element.
	 * @param coords1
	 * @param coords2
	 * @return -1 if the column coordinate of coords1 is less than that of coords2
	 * <br/>
	 *          1 if it is greater
	 *           <br/>
	 *          0 if both column coordinates are equal
	 */
	int compareCoords(int[] coords1, int[] coords2){
		// Only the first element is compared; the rest of each array is ignored.
		int columnCoord1 = coords1[0];
		int columnCoord2 = coords2[0];
		if (columnCoord1 < columnCoord2){
			return -1;
		}
		else if (columnCoord1 > columnCoord2){
			return 1;
		}
		else {
			return 0;
		}
	}
}
