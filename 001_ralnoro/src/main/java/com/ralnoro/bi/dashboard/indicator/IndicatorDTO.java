package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.alert.AlertConfigInfo;

import java.io.Serializable;

/**
 * IndicatorDTO : Transient class designed to carry sufficient information 
 * about an indicatorConfig between the client and the server.
 */
public class IndicatorDTO implements Serializable {

	private String name; 
	/**
	 * Starts with a non-null placeholder until setConfigId is called.
	 */
	private String configId = "foo";
	
	private AlertConfigInfo[] alertInfos = null;
    private ClassifiedDataPointDTO[] dto = null;
    
	public IndicatorDTO(){
		super();
	}

	public String getName(){
		return this.name;
	}	
	public void setName(String name){
		this.name = name;
	}
	
	public AlertConfigInfo[] getAlertConfigInfo(){
		return this.alertInfos;
	}	
	
	/**
	 * Convenience method to get at one AlertConfigInfo
	 */
	public AlertConfigInfo getAlertConfigInfo(int i) {
		// This throws if the array is unset or i is out of range.
		return this.alertInfos[i];
	}
	
	public void setAlertConfigInfo(AlertConfigInfo[] alertConfigInfo){
		this.alertInfos = alertConfigInfo;
	}

	/**
	 * Convenience method to set one AlertConfigInfo into one element.
	 */
	public void setAlertConfigInfo(int i, AlertConfigInfo alertConfigInfo) {
		// Writes into the existing array, which must already be set and large enough.
		this.alertInfos[i] = alertConfigInfo;
	}

	
	public String getConfigId(){
		return this.configId;
	}
	public void setConfigId(String configId){
		this.configId = configId;
	}
	
	public ClassifiedDataPointDTO[] getClassifiedDataPointDtos(){
		return this.dto;
	}
	
	public void setClassifiedDataPointDtos (ClassifiedDataPointDTO[] dto){
		this.dto = dto;
	}

}
