/*
 * Holds the settings for one request handler, inheriting the rest from
 * SecureSasServiceClientConfig, which the request manager reads for getClassname. The defaults are
 * a throttle pause of 10000, one thread, the same string for requestor type and default candidate
 * type, and no batch limit. Each setter replaces its value as given, with no checks.
 */
package com.ralnoro.bi.eventgen;

public class EventCandidateRequestHandlerConfig 
    extends SecureSasServiceClientConfig {  

	private long throttlePause = 10000;
	private int  numThreads = 1;	
	private String requestorType = "sas.bid.indicator";
	private String defaultEventCandidateType = "sas.bid.indicator";
	private String softwareComponentName = "SAS BI Dashboard 4.3";	
	/**
	 * Boxed so that null can mean no limit was configured; the getter returns null until a value
	 * is set.
	 */
	private Integer maxNumRequestsToBatch = null;
	
	public EventCandidateRequestHandlerConfig() {	
	}

 	public int getNumThreads() {
 		return numThreads;
 	}
 	
 	public void setNumThreads(int val) {
 		numThreads = val;
 	}
 	
	/**
	 * @return the throttlePause
	 */
	public long getThrottlePause() {
		return throttlePause;
	}

	/**
	 * @param throttlePause the throttlePause to set
	 */
	public void setThrottlePause(long throttlePause) {
		this.throttlePause = throttlePause;
	}	
	
	public String getRequestorType() {
		return requestorType;
	}
	
	public void setRequestorType(String val) {
		requestorType = val;
	}
	
	public String getSoftwareComponentName() {
		return softwareComponentName;
	}
	
	public void setSoftwareComponentName(String val) {
		softwareComponentName = val;
	}
	
	public String getDefaultEventCandidateType() {
		return defaultEventCandidateType;
	}

	public void setDefaultEventCandidateType(String val) {
		defaultEventCandidateType = val;
	}

	public Integer getMaxNumRequestsToBatch() {
		return maxNumRequestsToBatch;
	}

	public void setMaxNumRequestsToBatch(Integer maxNumRequestsToBatch) {
		this.maxNumRequestsToBatch = maxNumRequestsToBatch;
	}
	
}
