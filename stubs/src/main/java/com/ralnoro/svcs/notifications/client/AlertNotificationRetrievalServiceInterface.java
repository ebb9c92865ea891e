/*
 * Stand-in for the outside platform: gives a subscriber's alert notifications.
 */
package com.ralnoro.svcs.notifications.client;

import java.util.List;

public interface AlertNotificationRetrievalServiceInterface
{
    List<AlertNotification> getNotifications(String subscriptionId);
}
