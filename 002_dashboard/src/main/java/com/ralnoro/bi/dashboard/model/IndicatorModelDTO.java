package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.persistence.DTOObject;

import java.util.List;

/**
 * Transfer object of an indicator model: its data points and the metadata of its properties.
 */
public class IndicatorModelDTO implements DTOObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Both fields stay null until set. The list is stored as passed, so later changes the caller
	 * makes to it show here.
	 */
	private List<DataPoint> dataPoints = null;

	private ModelMetaData modelMetaData = null;

	public List<DataPoint> getDataPoints() {
		return dataPoints;
	}

	public void setDataPoints(List<DataPoint> dataPoints) {
		this.dataPoints = dataPoints;
	}

	public ModelMetaData getModelMetaData() {
		return modelMetaData;
	}

	public void setModelMetaData(ModelMetaData modelMetaData) {
		this.modelMetaData = modelMetaData;
	}
}
