package com.ralnoro.bi.dashboard.metadata;

/**
 * This interface defines the SmartIndicatorGraphicsHandler object interface.
 */
public interface SmartIndicatorGraphicsHandlerInterface
	extends SmartDashboardFrameworkInterface
{
}
