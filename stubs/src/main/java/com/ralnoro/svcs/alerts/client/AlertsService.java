/*
 * Stand-in for the outside platform: the alerts service, in memory (one list for the process), which the event
 * sender of this process matches events against.
 */
package com.ralnoro.svcs.alerts.client;

import java.util.ArrayList;
import java.util.List;

public class AlertsService implements AlertsServiceInterface
{
    private static final List<Alert> ALERTS = new ArrayList<Alert>();

    public void register(Alert alert)
    {
        synchronized (ALERTS) {
            ALERTS.add(alert);
        }
    }

    public void deleteAlertsWithObjectValue(String conditionName, String value)
    {
        synchronized (ALERTS) {
            for (Alert alert : new ArrayList<Alert>(ALERTS)) {
                for (AlertCondition c : alert.getConditions()) {
                    if (c.getName().equals(conditionName) && c.getValue() != null
                        && c.getValue().toString().equals(value)) {
                        ALERTS.remove(alert);
                        break;
                    }
                }
            }
        }
    }

    public static List<Alert> registered()
    {
        synchronized (ALERTS) {
            return new ArrayList<Alert>(ALERTS);
        }
    }
}
