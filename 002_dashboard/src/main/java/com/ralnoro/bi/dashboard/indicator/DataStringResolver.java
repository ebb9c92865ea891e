package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.ReturnHyperlink;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.model.ModelCreationException;

/**
 * This interface defines the methods needed to produce the data string for an
 * indicator. Please see the implementing classes for more information on
 * actual implementations.
 */
public interface DataStringResolver
{
	/**
	 * Gets the data string for the indicator.
	 * 
	 * @param context the context
	 * @param cfg the cfg
	 * @param indicator the indicator
	 * @param returnLink the return link
	 * @return the string value
	 * @throws IndicatorInitException the indicator init exception
	 * @throws ModelCreationException the model creation exception
	 * @throws IndicatorLoadException the indicator load exception
	 */
	public String getDataString(DashboardContext context, IndicatorConfig cfg, Indicator indicator, ReturnHyperlink returnLink) throws IndicatorInitException, ModelCreationException, IndicatorLoadException;
}
