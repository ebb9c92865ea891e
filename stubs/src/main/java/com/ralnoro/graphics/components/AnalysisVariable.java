/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): a response (measure) variable
 * with a statistic code (kept) and either a categorization model with its segment colors (data elements are
 * colored by the segment their value falls in) or the name and label of a target column (drawn as a target
 * mark).
 */
package com.ralnoro.graphics.components;

public class AnalysisVariable extends Variable
{
    private int statistic;
    private CategorizationModel categorizationModel;
    private SegmentedRangeStyle segmentedRangeStyle;
    private String targetColumnName;
    private String targetLabel;

    public AnalysisVariable(String columnName, String format, String informat, String label, int statistic)
    {
        super(columnName, format, informat, label);
        this.statistic = statistic;
    }

    /**
     * The sixth and seventh arguments are a CategorizationModel and a SegmentedRangeStyle, or the target column
     * name and target label (Strings); nulls leave them unset.
     */
    public AnalysisVariable(String columnName, String format, String informat, String label, int statistic,
                            Object categorizationOrTarget, Object styleOrTargetLabel)
    {
        this(columnName, format, informat, label, statistic);
        if (categorizationOrTarget instanceof CategorizationModel) {
            categorizationModel = (CategorizationModel) categorizationOrTarget;
        } else if (categorizationOrTarget != null) {
            targetColumnName = categorizationOrTarget.toString();
        }
        if (styleOrTargetLabel instanceof SegmentedRangeStyle) {
            segmentedRangeStyle = (SegmentedRangeStyle) styleOrTargetLabel;
        } else if (styleOrTargetLabel != null) {
            targetLabel = styleOrTargetLabel.toString();
        }
    }

    String getTargetColumnName()
    {
        return targetColumnName;
    }

    /** The color of the segment the value falls in, or null. */
    java.awt.Color segmentColor(double value)
    {
        if (categorizationModel == null || segmentedRangeStyle == null || Double.isNaN(value)) {
            return null;
        }
        return segmentedRangeStyle.getColor(categorizationModel.segmentOf(value));
    }
}
