package com.ralnoro.bi.dashboard.metadata;

/**
* This class provides an interface for the SAS Dashboard Component object.
*/
public interface SmartDashboardComponentInterface extends SmartDashboardFrameworkInterface {

}
