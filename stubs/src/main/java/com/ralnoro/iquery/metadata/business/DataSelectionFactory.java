/*
 * Stand-in for the outside platform: makes data selections on an information map.
 */
package com.ralnoro.iquery.metadata.business;

public final class DataSelectionFactory
{
    private DataSelectionFactory()
    {
    }

    public static DataSelection newDataSelection(InformationMap map)
    {
        return new DataSelection(map);
    }

    /**
     * A sample selection of the map: each data item as a result item; on an OLAP map the measures in the column role
     * and the other items in the row role, on a relational map all in the column role. The options are accepted
     * for the callers.
     */
    public static DataSelection newSampleDataSelection(InformationMap map, Object options)
    {
        DataSelection selection = new DataSelection(map);
        boolean olap = map.getStructure() != null && map.getStructure().isOLAP();
        for (Object o : map.getObjects(0, DataItem.class)) {
            DataItem item = (DataItem) o;
            DataItemReference reference = selection.newDataItemReference(item);
            selection.addBusinessItem(reference);
            boolean column = !olap || item.getStructure() == StructureOfDataItem.STRUCTURE_MEASURE;
            selection.addResultItem(reference, column ? Role.COLUMN : Role.ROW);
        }
        return selection;
    }
}
