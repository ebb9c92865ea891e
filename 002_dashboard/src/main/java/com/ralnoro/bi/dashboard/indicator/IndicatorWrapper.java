package com.ralnoro.bi.dashboard.indicator;

import java.io.Serializable;

/**
 * Class used to pass indicators from server to client.
 * 
 *
 */
public class IndicatorWrapper implements Serializable {
	
	/**
	 * Both fields start as null and are sent as they are; the wrapper checks nothing. Both types
	 * must be Serializable, or serializing a wrapper will fail.
	 */
	private IndicatorConfig indicatorConfig;
	private IndicatorDefinition indicatorDefinition;
	
	/**
	 * Bump this in case of data structure change
	 */
	private static final long serialVersionUID = -7375620653855063174L;

	/**
	 * Returns the IndicatorConfig for this wrapper.
	 * 
	 * @return The IndicatorConfig for this wrapper.
	 */
	public IndicatorConfig getIndicatorConfig() {
		return indicatorConfig;
	}

	/**
	 * Sets the IndicatorConfig for this wrapper.
	 * 
	 * @param indicatorConfig The IndicatorConfig for this wrapper.
	 */
	public void setIndicatorConfig(IndicatorConfig indicatorConfig) {
		this.indicatorConfig = indicatorConfig;
	}

	/**
	 * Returns the IndicatorDefinition for this wrapper.
	 * 
	 * @return The IndicatorDefinition for this wrapper.
	 */
	public IndicatorDefinition getIndicatorDefinition() {
		return indicatorDefinition;
	}

	/**
	 * Sets the IndicatorDefinition for this wrapper.
	 * 
	 * @param indicatorDefinition The IndicatorDefinition for this wrapper.
	 */
	public void setIndicatorDefinition(IndicatorDefinition indicatorDefinition) {
		this.indicatorDefinition = indicatorDefinition;
	}
	
}
