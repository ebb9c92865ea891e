/*
 * Stand-in for the outside platform: the alert notifications, in memory, per subscriber (user or group name).
 */
package com.ralnoro.svcs.notifications.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertNotificationService implements AlertNotificationRetrievalServiceInterface
{
    private static final Map<String, List<AlertNotification>> NOTIFICATIONS =
        new HashMap<String, List<AlertNotification>>();

    public List<AlertNotification> getNotifications(String subscriptionId)
    {
        synchronized (NOTIFICATIONS) {
            List<AlertNotification> list = NOTIFICATIONS.get(subscriptionId);
            return list == null ? new ArrayList<AlertNotification>() : new ArrayList<AlertNotification>(list);
        }
    }

    public static void add(String subscriptionId, AlertNotification notification)
    {
        synchronized (NOTIFICATIONS) {
            List<AlertNotification> list = NOTIFICATIONS.get(subscriptionId);
            if (list == null) {
                list = new ArrayList<AlertNotification>();
                NOTIFICATIONS.put(subscriptionId, list);
            }
            list.add(notification);
        }
    }
}
