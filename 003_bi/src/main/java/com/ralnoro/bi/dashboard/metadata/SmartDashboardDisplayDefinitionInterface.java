package com.ralnoro.bi.dashboard.metadata;

/**
* This class provides an interface for the SAS Dashboard Display Definition object.
*/
public interface SmartDashboardDisplayDefinitionInterface extends SmartDashboardFrameworkInterface {

}
