package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.model.ModelCreationException;
import com.ralnoro.bi.dashboard.model.ModelInitException;
import com.ralnoro.bi.dashboard.param.ParamResolver;

/**
 * This interface represents the mutable items that must be implemented
 * by any implementing Indicator in the DASHBOARD framework.
 * 
 */
public interface MutableIndicator extends Indicator {
	
	/**
	 * Initializes an Indicator using the specified IndicatorConfig, ParamResolver,
	 * DashboardContext, and IndicatorManager.
	 * 
	 * @param id The ID of the indicator.
	 * @param config The IndicatorConfig specifying what the indicator should look like.
	 * @param paramResolver The ParamResolver for resolving params on the indicator.
	 * @param context The DashboardContext under which this indicator is set up.
	 * @param indicatorManagerRef Reference to the IndicatorManager that handles this indicator.
	 * @throws IndicatorInitException
	 * @throws ModelCreationException
	 * @throws ModelInitException
	 */
	void init( String id, IndicatorConfig config, ParamResolver paramResolver, DashboardContext context, IndicatorManager indicatorManagerRef )
		throws IndicatorInitException, ModelCreationException, ModelInitException;

	/**
	 * Loads the indicator and all of its sub-parts (models, graphs, ...).
	 * 
	 * @param context The DashboardContext under which the indicator is loaded.
	 * @throws IndicatorLoadException 
	 */
	void load( DashboardContext context ) throws IndicatorLoadException;
}
