package com.ralnoro.bi.dashboard.metadata;

/**
 * This interface defines the SmartRange object interface.
 */
public interface SmartRangeInterface
	extends SmartDashboardFrameworkInterface
{
}
