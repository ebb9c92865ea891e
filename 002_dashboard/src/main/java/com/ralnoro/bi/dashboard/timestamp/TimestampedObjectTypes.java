package com.ralnoro.bi.dashboard.timestamp;

/**
 * Strings used for the types in {@link Timestamped}.
 */
public class TimestampedObjectTypes {

    /** Dashboard config type string. */
    public static final String DASHBOARD = "dashboard";

    /** Indicator data type string. */
    public static final String INDICATOR_DATA = "indicatorData";

    /** Indicator definition type string. */
    public static final String INDICATOR = "indicator";

    /** Indicator configuration type string. */
    public static final String INDICATOR_CONFIG = "indicatorConfig";

    /** Indicator model type string. */
    public static final String DATA_MODEL = "dataModel";

    /** Range definition type string. */
    public static final String RANGE = "range";

}
