/*
 * Marker type for alert email template wrappers; adds no members.
 */
package com.ralnoro.bi.dashboard.metadata;

public interface SmartAlertEmailTemplateWrapperInterface extends SmartDashboardFrameworkInterface {

}
