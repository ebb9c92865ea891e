package com.ralnoro.bi.dashboard.metadata;

/**
 * This interface defines the SmartIndicatorGaugeDefinition object interface.
 */
public interface SmartIndicatorGaugeDefinitionInterface
	extends SmartDashboardFrameworkInterface
{
}
