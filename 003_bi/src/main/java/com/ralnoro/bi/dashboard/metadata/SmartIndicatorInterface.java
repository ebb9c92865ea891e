package com.ralnoro.bi.dashboard.metadata;

/**
 * This interface defines the SmartIndicator object interface.
 */
public interface SmartIndicatorInterface
	extends SmartDashboardFrameworkInterface
{
}
