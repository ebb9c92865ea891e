package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.model.ModelCreationException;
import com.ralnoro.bi.dashboard.model.ModelInitException;

/**
 * Indicator that is set up through init, with its id and stored configuration, and is loaded per
 * dashboard context through load. Both methods report failure only through the checked exceptions
 * they declare.
 */
public interface MutableIndicator extends Indicator {
	/**
	 * Initializes an indicator from the persistent model configuration.
	 * 
	 * @param pIndicatorConfig
	 *            indicator configuration information
	 * @param pDashboardContext
	 *            dashboard context in which this indicator is being created
	 * @param pIndicatorMgr
	 *            indicator manager responsible for managing indicator objects
	 *            in the context of the current dashboard
	 * @throws IndicatorInitException
	 *             if the indicator cannot be initialized
	 */
	public void init(
  			String id,
  			IndicatorConfig pIndicatorConfig,
  			DashboardContext pDashboardContext, 
  			IndicatorManager pIndicatorMgr)
        throws IndicatorInitException, ModelCreationException, ModelInitException ;

    /**
     * Loads the indicator in the context of the current dashboard.
     * 
     * @param pDashboardContext dashboard context
     * @throws IndicatorLoadException if the indicator cannot be loaded
     */
    public void load(DashboardContext pDashboardContext) throws IndicatorLoadException;
}
