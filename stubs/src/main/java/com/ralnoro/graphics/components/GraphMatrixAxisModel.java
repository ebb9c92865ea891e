/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): the column or row group-by
 * axis of a chart matrix, with its cell style.
 */
package com.ralnoro.graphics.components;

public class GraphMatrixAxisModel extends ContentsModel
{
    private final ClassificationCellStyle valueCellStyle = new ClassificationCellStyle();

    public ClassificationCellStyle getValueCellStyle()
    {
        return valueCellStyle;
    }
}
