package com.ralnoro.bi.dashboard.metadata;

/**
 * This interface defines the SmartIndicatorData object interface.
 */
public interface SmartIndicatorDataInterface
	extends SmartDashboardFrameworkInterface
{
}
