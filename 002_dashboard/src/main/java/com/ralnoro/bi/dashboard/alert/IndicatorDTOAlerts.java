/*
 * Wraps an IndicatorDTO so its name, alert configs and classified data points are reached through
 * this object; every accessor delegates to the wrapped indicator, so edits go straight into it. A
 * flag records whether a real indicator was supplied.
 */
package com.ralnoro.bi.dashboard.alert;

import com.ralnoro.bi.dashboard.indicator.ClassifiedDataPointDTO;
import com.ralnoro.bi.dashboard.indicator.IndicatorDTO;

import java.io.Serializable;

/**
 * IndicatorDTO extended object that includes multiple alert configs.
 */
public class IndicatorDTOAlerts implements Serializable  {
	
	private static final long serialVersionUID = 1L;
	
	private IndicatorDTO indicator;
	/**
	 * Stays true only after the no-argument constructor, which wraps a fresh empty IndicatorDTO;
	 * setIsNull can change it later.
	 */
	private boolean isNull = true;
	
	public IndicatorDTOAlerts() {
		indicator = new IndicatorDTO();
	}
	
	/**
	 * The given reference is held, not copied, and the flag is cleared without checking the
	 * argument.
	 */
	public IndicatorDTOAlerts(IndicatorDTO indicator) {
		this.indicator = indicator;
		isNull = false;
	}
	
	public String getName() {
		return indicator.getName();
	}
	
	public void setName(String name) {
		indicator.setName(name);
	}
	
	public AlertConfigInfo[] getAlertConfigInfo() {
		return indicator.getAlertConfigInfo();
	}
	
	public AlertConfigInfo getAlertConfigInfo(int i) {
		return indicator.getAlertConfigInfo(i);
	}
	
	public void setAlertConfigInfo(AlertConfigInfo[] alertConfigInfo) {
		indicator.setAlertConfigInfo(alertConfigInfo);
	}
	
	public void setAlertConfigInfo(int i, AlertConfigInfo alertConfigInfo) {
		indicator.setAlertConfigInfo(i,alertConfigInfo);
	}

	
	public ClassifiedDataPointDTO[] getClassifiedDataPointDtos() {
	    return indicator.getClassifiedDataPointDtos();
	}

	public void setClassifiedDataPointDtos(ClassifiedDataPointDTO[] classifiedDataPointDtos) {
	    indicator.setClassifiedDataPointDtos(classifiedDataPointDtos);
	}

    public boolean getIsNull() {
		return isNull;
	}

	public void setIsNull(boolean isNull) {
		this.isNull = isNull;
	}

	
}
