package com.ralnoro.bi.dashboard.metadata;

/**
* This class provides an interface for the SAS Dashboard Display Environment object.
*/
public interface SmartDashboardDisplayEnvironmentInterface extends SmartDashboardFrameworkInterface {

}
