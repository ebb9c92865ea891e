package com.ralnoro.bi.dashboard.metadata;

/**
 * This interface defines the SmartIndicatorDataSource object interface.
 */
public interface SmartIndicatorDataSourceInterface
	extends SmartDashboardFrameworkInterface
{
}
