package com.ralnoro.bi.dashboard.metadata;

/**
 * This interface defines the SmartIndicatorViewDefinition object interface.
 */
public interface SmartIndicatorViewDefinitionInterface
	extends SmartDashboardFrameworkInterface
{
}
