/*
 * Stand-in for the outside platform: converts between a cell's ordinal and its coordinates (one tuple index per axis, axis 0 varying fastest).
 */
package com.ralnoro.storage.olap;

public final class OLAPUtil
{
    private OLAPUtil()
    {
    }

    public static int[] calculateTupleCoordinates(ResultSetMetadataInterface md, int ordinal) throws OLAPException
    {
        AxisInterface[] axes = md.getAxes(0, -1);
        int[] coords = new int[axes.length];
        int rest = ordinal;
        for (int i = 0; i < axes.length; i++) {
            int count = axes[i].getTupleCount();
            if (count <= 0) {
                throw new OLAPException("axis " + i + " has no tuples");
            }
            coords[i] = rest % count;
            rest = rest / count;
        }
        if (rest != 0) {
            throw new OLAPException("cell ordinal out of range: " + ordinal);
        }
        return coords;
    }

    public static int calculateCellOrdinal(ResultSetMetadataInterface md, int[] coords) throws OLAPException
    {
        AxisInterface[] axes = md.getAxes(0, -1);
        int ordinal = 0;
        int factor = 1;
        for (int i = 0; i < axes.length && i < coords.length; i++) {
            int count = axes[i].getTupleCount();
            if (coords[i] < 0 || coords[i] >= count) {
                throw new OLAPException("coordinate " + coords[i] + " out of range on axis " + i);
            }
            ordinal += coords[i] * factor;
            factor *= count;
        }
        return ordinal;
    }
}
