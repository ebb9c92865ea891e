/*
 * Returns the runtime definitions for the current user's dashboard context, taken from the
 * runtimeManager bean. On the first call while the manager's flag is false, it checks each runtime
 * against every indicator view definition. For each view definition that does not list that
 * runtime's id, it appends a disallowed display-type capability to the runtime. It then sets the
 * flag so later calls skip this step.
 */
package com.ralnoro.bi.dashboard.runtime;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.indicator.IndicatorViewDefinition;

import java.util.List;

public class RuntimeManagerService {
	private static Logger logger = Logger.getLogger(RuntimeManagerService.class);
	
	/**
	 * This method returns the list of runtime definitions that are in the system.
	 *
	 * @return List<RuntimeDefinition> - This method returns the list of runtime definitions.
 */
	public List<RuntimeDefinition> getRuntimes() {
      try {
		DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();
		RuntimeManager manager = getRuntimeManager();
		List<RuntimeDefinition> runtimeDefinitions = manager.getRuntimes(ctx);
		
		// The flag is set only after the capabilities are added, so an exception during
		// initialization leaves it false and the next call tries again.
		if (!manager.isRuntimeViewDefsInitialized()) {
			initializeRuntimeDisplayTypeCapabilities(runtimeDefinitions);
			manager.setRuntimeViewDefsInitialized(true);
		}
		
		return runtimeDefinitions;
      }
      catch (RuntimeException e) {
          logger.error(e.getMessage(), e);
          throw e;
      }
      catch (Error e) {
          logger.error(e.getMessage(), e);
          throw e;
      }
	}
	
	/**
	 * Looks up the bean on every call; because the method is protected, a subclass can supply
	 * another manager.
	 */
	protected RuntimeManager getRuntimeManager() {
		return (RuntimeManager)SpringApplicationContext.getBean("runtimeManager");
	}
	
	private void initializeRuntimeDisplayTypeCapabilities(List<RuntimeDefinition> runtimeDefinitions) {
		// Add the display type restrictions to runtimes 
		DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();
		List<IndicatorViewDefinition> viewDefs = IndicatorManager.getInstance().getIndicatorViewDefs(ctx);
		
		for (RuntimeDefinition runtime : runtimeDefinitions)
		{
			for (IndicatorViewDefinition viewDef : viewDefs) {
				boolean supported = isViewDefSupported(runtime, viewDef);
				// Only unsupported view definitions get an entry, stored with allowed=false;
				// supported ones need none because a capability is allowed by default.
				if (!supported) {
					logger.debug ("Adding restricted display type: " + viewDef.getId () + "capability to runtime" + runtime.getId());

					IRuntimeCapability capability = new RuntimeCapability();
					capability.setId(viewDef.getId());
					capability.setDescription(viewDef.getDescription());
					capability.setType(RuntimeCapability.DISPLAY_TYPE);
					capability.setAllowed(supported);
					runtime.getDisplayTypeCapabilities().add(capability); 
				}
			}
		}
	}
	
	/**
	 * Matching compares each location path exactly with the runtime id; for example, locations
	 * "html5" and "air" match a runtime whose id is "html5". A null location list matches no
	 * runtime.
	 */
	private boolean isViewDefSupported(RuntimeDefinition runtime, IndicatorViewDefinition viewDef) {
		boolean isSupported = false;
		List<ObjectLocation> viewDefRuntimes = viewDef.getRuntimeDefinitionLocations();
		
		if (viewDefRuntimes != null) {
			for (ObjectLocation viewDefRuntimeLocation : viewDefRuntimes) {
				if (viewDefRuntimeLocation.getPath().equals(runtime.getId())) {
					isSupported = true;
					break;
				}
			}
		}
		return isSupported;
	}
	
}
