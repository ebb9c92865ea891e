package com.ralnoro.bi.dashboard.metadata;

/**
 * SmartIndicatorConfigurationInterface is a simple interface
 * that extends the SmartDashboardFrameworkInterface for indicator
 * configuration metadata objects.
 * 
 *
 */
public interface SmartIndicatorConfigurationInterface extends SmartDashboardFrameworkInterface
{	
}
