package com.ralnoro.bi.dashboard.metadata;

/**
 * SmartDashboardTemplateInterface is the base interface for the smart dashboard
 * templates.
 * 
 *
 */
public interface SmartDashboardTemplateInterface extends SmartDashboardFrameworkInterface
{

}
