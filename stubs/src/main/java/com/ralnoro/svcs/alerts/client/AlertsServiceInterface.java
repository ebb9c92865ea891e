/*
 * Stand-in for the outside platform: the alerts service (registers alerts, deletes them by a condition value).
 */
package com.ralnoro.svcs.alerts.client;

public interface AlertsServiceInterface
{
    void register(Alert alert);

    void deleteAlertsWithObjectValue(String conditionName, String value);
}
