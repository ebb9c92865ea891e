/*
 * Serializable holder for one indicator's runtime state: its config, data set, parameter map,
 * timestamp, duplicate-data index, thumbnail description lines and status code. It does no work
 * itself; callers fill and read it only through the accessors.
 */
package com.ralnoro.bi.dashboard.indicator;

import java.io.Serializable;
import java.util.Map;

/**
 * Per-indicator runtime instance.
 */

public class IndicatorRuntimeInstance implements Serializable {

    private static final long serialVersionUID = 6112085698592432101L;

    private IndicatorConfig indicatorConfig;

    private DataSet dataSet;

    /**
     * The setter stores and the getter returns the same map reference, so a caller's later changes
     * to the map show through.
     */
    private Map<String,Object> parameters;

    private long timestamp;

    /**
     * Defaults to -1 rather than 0, so an unset index is distinguishable from index 0.
     */
    private int duplicateDataIndex = -1;

    private String[] thumbnailDescription;
    
    /**
     * Is 0 when never set.
     */
    private int indicatorStatus;

	public int getDuplicateDataIndex() {
        return duplicateDataIndex;
    }

    public void setDuplicateDataIndex(int duplicateDataIndex) {
        this.duplicateDataIndex = duplicateDataIndex;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    public IndicatorConfig getIndicatorConfig() {
        return indicatorConfig;
    }

    public void setIndicatorConfig(IndicatorConfig indicatorConfig) {
        this.indicatorConfig = indicatorConfig;
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    public void setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    public Map<String,Object> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String,Object> parameters) {
        this.parameters = parameters;
    }

     /**
      * Returns the stored array itself, not a copy.
      */
     public String[] getThumbnailDescription() {
        return thumbnailDescription;
    }

    public void setThumbnailDescription(String[] thumbnailDescription) {
        this.thumbnailDescription = thumbnailDescription;
    }

    public int getIndicatorStatus() {
		return indicatorStatus;
	}

	public void setIndicatorStatus(int indicatorStatus){
		this.indicatorStatus = indicatorStatus;
	}
}
