/*
 * Serializable carrier for one classified data point: arrays of data value DTOs, field names and
 * gauge DTOs, plus a group name, all null until set.
 */
package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.model.DataValueDTO;
import com.ralnoro.bi.dashboard.range.GaugeDTO;

import java.io.Serializable;

public class ClassifiedDataPointDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private DataValueDTO[] dvDtos = null;
	private String[] fields = null;
	private String group = null;

	//The collection of gauge info objects associated with this data point.
	private GaugeDTO[] gaugeDtos = null;
	
	public DataValueDTO[] getValues() {
		return dvDtos;
	}

	/**
	 * The arrays are stored and returned by reference, so changes a caller makes to them show
	 * through the DTO.
	 */
	public void setValues(DataValueDTO[] dvDtos) {
		this.dvDtos = dvDtos;
	}
	
	public String[] getFields() {
		return fields;
	}
	
	public void setFields(String[] fieldNames) {
		this.fields = fieldNames;
	}
	
	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}
	
	public GaugeDTO[] getGaugeDTOs() {
		return gaugeDtos;
	}

	public void setGaugeDTOs(GaugeDTO[] gaugeDtos) {
		this.gaugeDtos = gaugeDtos;
	}
}
